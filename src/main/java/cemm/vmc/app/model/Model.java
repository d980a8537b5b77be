/*
 * Serves as the app's data access point, with one Model per Android Context held in a static map.
 * getInstance builds that Model, and the constructor seeds a first-run user, settings, default
 * checklists and immunization schedules when the User table is empty. Nearly every public method
 * passes a value object straight to the shared VMCOpenHelper to add, read, update or delete it.
 * Drug names and an explore tree parsed from a raw XML resource are cached in fields after their
 * first load. destroy closes the helper and removes the Model from the map, so a later getInstance
 * builds a fresh one.
 */
package cemm.vmc.app.model;

import android.content.Context;
import android.util.Log;

import cemm.vmc.app.R;
import cemm.vmc.app.events.RecurringEvent;
import cemm.vmc.app.events.RecurringEventUtil;
import cemm.vmc.app.model.vo.Condition;
import cemm.vmc.app.model.vo.IdVo;
import cemm.vmc.app.model.vo.ImmunizationSchedule;
import cemm.vmc.app.model.vo.ImmunizationScheduleKeys;
import cemm.vmc.app.model.vo.MedicalAnimation;
import cemm.vmc.app.model.vo.Settings;
import cemm.vmc.app.model.vo.TaskTimestamp;
import cemm.vmc.app.model.vo.User;
import cemm.vmc.app.model.vo.explore.ChildExploreVo;
import cemm.vmc.app.model.vo.explore.ParentExploreVo;
import cemm.vmc.app.model.vo.lists.CheckList;
import cemm.vmc.app.model.vo.lists.CheckListItem;
import cemm.vmc.app.model.vo.lists.CheckListItemGroup;
import cemm.vmc.app.model.vo.lists.DefaultListItems;
import cemm.vmc.app.model.vo.rx.DrugName;
import cemm.vmc.app.model.vo.rx.DrugSelection;
import cemm.vmc.app.storage.VMCOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.DateTime;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Model {
	
	/**
	 * Gate for the public constructor: getInstance sets it true only around its own `new Model`
	 * call, so any other constructor call throws.
	 */
	private static Boolean allowed = false;
	/**
	 * Registry of live Models keyed by the Context they were built for; the constructor adds
	 * itself here and destroy removes the entry.
	 */
	private static HashMap<Context, Model> models = new HashMap<Context, Model>();
	
	/**
	 * Stored in CheckList.key so getCheckList_AskProvider can find this list by key, whatever its
	 * localized title.
	 */
	private static String ASK_PROVIDER_KEY = "AskProviderKey";
	/**
	 * Key of the selectable list that holds the default items; getCheckList_DefaultItems looks it
	 * up by this value.
	 */
	private static String DEFAULT_LIST_KEY = "DefaultListKey";
	
	private Context context = null;
	private VMCOpenHelper poh;
	
	/**
	 * Set only by init and reset by destroy; getInitializationCompleted reports it.
	 */
	private Boolean initializationCompleted = false;
	
	/**
	 * Filled on the first getDrugNamesCached call and kept until clearDrugNamesCached sets it back
	 * to null.
	 */
	private ArrayList<DrugName> drugNamesCached = null;
	/**
	 * Built once by getExploreData and kept for the life of this Model.
	 */
	private ArrayList<ParentExploreVo> exploreData = null;
	
	/**
	 * Returns false when no Model is registered for c, as well as when one exists but init has not
	 * finished for it.
	 */
	public static Boolean getInitializationCompleted(Context c) {
		Model m = models.get(c);
		return m != null?m.initializationCompleted:false;
	}
	
	/**
	 * Cleans up the helper of a registered but unfinished Model, then obtains the Model through
	 * getInstance and marks it completed. A Model that is already completed is left untouched, so
	 * repeated init calls are cheap.
	 */
	public static void init(Context c) {
		Model m = models.get(c);
		if (m == null || (m != null && !m.initializationCompleted)) {
			if (m != null) {
				if (m.poh != null) {
					m.poh.cleanup();
				}
			}
			m = getInstance(c);
			m.initializationCompleted = true;
		}
	}
	
	/**
	 * Returns the registered Model for ctx or builds one. A null ctx with no entry yields null. If
	 * the constructor throws, the error is only logged and null is returned; allowed is reset
	 * either way, so the constructor gate closes again.
	 */
	public static Model getInstance(Context ctx) {
		Model m = models.get(ctx);
		if (m == null && ctx != null) {
			allowed = true;
			try {
				m = new Model(ctx);
			} catch (Exception ex) {
				Log.e(Model.class.getCanonicalName(), ex.toString());
			}
			allowed = false;
		}
		return m;
	}
	
	// Do not allow direct constructor calls.
	public Model(Context ctx) throws Exception {
		// The Model registers itself in the map before the helper is created and before the
		// first-run seeding runs.
		if (allowed) {
			context = ctx;
			models.put(ctx, this);
			poh = new VMCOpenHelper(ctx);
			
			ArrayList<IdVo> ul = poh.getIdVos(User.class);
			// An empty or missing User table marks a first run.
			if (ul == null || ul.size() == 0) {
				// getUser and getSettings each insert a default row when none exists.
				// createDefaultLists must run before createDefaultListItems, because the latter
				// finds its target list by DEFAULT_LIST_KEY.
				getUser();
				getSettings();
				createDefaultLists();
				createDefaultListItems();
				createImmunizationSchedules();
			}
		} else {
			throw new Exception("Model is a singleton, use getInstance()");
		}
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * Any exception is logged and swallowed. If the helper's cleanup throws, the Model stays in
	 * the map with initializationCompleted unchanged. After a successful destroy, poh is null, so
	 * this instance must not be used again.
	 */
	public void destroy() {
	    try {
		Log.d(this.getClass().getCanonicalName(), "Cleaning up Model.");
		if (poh != null) {
		    poh.cleanup();
		    poh.close();
		    poh = null;
		}
		models.remove(context);
		context = null;
		initializationCompleted = false;
	    } catch(Exception e) {
		Log.e(this.getClass().getCanonicalName(), "Cannot destroy Model");
	    }
	}

	public String getServiceHost() {
		return "http://service.example";
	}
	
	/**
	 * Returns the first stored Settings row, or stores and returns a new default one, so callers
	 * always get a persisted object as long as addIdVo succeeds.
	 */
	public Settings getSettings() {
		Settings settings;
		ArrayList<IdVo> settingsList = poh.getIdVos(Settings.class);
		if (settingsList != null && settingsList.size() != 0) {
			settings = (Settings)settingsList.get(0);
		} else {
			settings = new Settings();
			settings = poh.addIdVo(settings, Settings.class);
		}
		return settings;
	}
	
	public Settings updateSettings(Settings settings) {
	    return poh.updateIdVo(settings, Settings.class);
	}
	
	/**
	 * Returns the first stored User, or stores and returns a new one; the constructor relies on
	 * this to create the first-run user.
	 */
	public User getUser() {
		User user = null;
		ArrayList<IdVo> al = poh.getIdVos(User.class);
		if (al != null && al.size() != 0) {
			user = (User)al.get(0);
		} else {
			User usr = new User();
			user = poh.addIdVo(usr, User.class);
		}
		return user;
	}
	
	public User updateUser(User user) {
	    return poh.updateIdVo(user, User.class);
	}
	
	/**
	 * Runs only on first run. The first argument groups entries as BIRTH_TO_18 or ADULT. The
	 * last two are paths to the detail page and the image for each entry.
	 */
	private void createImmunizationSchedules() {
		
		// Adds 14 BIRTH_TO_18 entries and then 12 ADULT entries; the key argument, not the
		// insertion order, places each entry in its group.
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.BIRTH_TO_18, "Hepatitis B (HepB)", "immunizations/child/HepB.html", "immunizations/child/HepB.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.BIRTH_TO_18, "Rotavirus(RV)RV-1 (2-dose series); RV-5 (3-dose series)", "immunizations/child/Rotavirus.html", "immunizations/child/Rotavirus.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.BIRTH_TO_18, "Diphtheria, tetanus, & acellular pertussis(DTaP: <7 yrs)", "immunizations/child/DTap.html", "immunizations/child/DTap.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.BIRTH_TO_18, "Tetanus, diphtheria, & acellular pertussis (Tdap: \u22657 yrs)", "immunizations/child/Tdap.html", "immunizations/child/Tdap.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.BIRTH_TO_18, "Haemophilus influenzae type b (Hib)", "immunizations/child/Hib.html", "immunizations/child/Hib.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.BIRTH_TO_18, "Pneumococcal conjugate (PCV13)", "immunizations/child/PCV13.html", "immunizations/child/PCV13.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.BIRTH_TO_18, "Pneumococcal polysaccharide (PPSV23)", "immunizations/child/PPSV23.html", "immunizations/child/PPSV23.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.BIRTH_TO_18, "Inactivated poliovirus (IPV)(<18years)", "immunizations/child/IPV.html", "immunizations/child/IPV.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.BIRTH_TO_18, "Influenza(IIV; LAIV) 2 doses for some", "immunizations/child/Influenza.html", "immunizations/child/Influenza.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.BIRTH_TO_18, "Measles, mumps, rubella (MMR)", "immunizations/child/MMR.html", "immunizations/child/MMR.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.BIRTH_TO_18, "Varicella (VAR)", "immunizations/child/VAR.html", "immunizations/child/VAR.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.BIRTH_TO_18, "Hepatitis A (HepA)", "immunizations/child/HepA.html", "immunizations/child/HepA.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.BIRTH_TO_18, "Human papillomavirus (HPV2: females only; HPV4: males and females)", "immunizations/child/HPV.html", "immunizations/child/HPV.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.BIRTH_TO_18, "Meningococcal (Hib-MenCY \u2265 6 wks; MCV4-D\u22659 mos; MCV4-CRM \u2265 2 yrs.)", "immunizations/child/Meningococcal.html", "immunizations/child/Meningococcal.png"));
		
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.ADULT, "Hepatitis A vaccination", "immunizations/adult/HepA-Adult.html", "immunizations/adult/HepA-Adult.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.ADULT, "Hepatitis B vaccination", "immunizations/adult/HepB-Adult.html", "immunizations/adult/HepB-Adult.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.ADULT, "Female Human papillomavirus (HPV) vaccination", "immunizations/adult/HPVfemale-Adult.html", "immunizations/adult/HPVfemale-Adult.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.ADULT, "Male Human papillomavirus (HPV) vaccination", "immunizations/adult/HPVmale-Adult.html", "immunizations/adult/HPVmale-Adult.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.ADULT, "Influenza vaccination", "immunizations/adult/Influenza-Adult.html", "immunizations/adult/Influenza-Adult.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.ADULT, "Meningococcal vaccination", "immunizations/adult/Meningococcal-Adult.html", "immunizations/adult/Meningococcal-Adult.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.ADULT, "Measles, mumps, rubella (MMR) vaccination", "immunizations/adult/MMR-Adult.html", "immunizations/adult/MMR-Adult.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.ADULT, "Pneumococcal conjugate 13-valent vaccination (PCV13)", "immunizations/adult/PCV13-Adult.html", "immunizations/adult/PCV13-Adult.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.ADULT, "Pneumococcal polysaccharide (PPSV23) vaccination", "immunizations/adult/PPSV23-Adult.html", "immunizations/adult/PPSV23-Adult.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.ADULT, "Tetanus, diphtheria, and acellular pertussis (Td/Tdap) vaccination", "immunizations/adult/Tdap-Adult.html", "immunizations/adult/Tdap-Adult.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.ADULT, "Varicella vaccination", "immunizations/adult/Varicella-Adult.html", "immunizations/adult/Varicella-Adult.png"));
		addImmunizationSchedule(new ImmunizationSchedule(ImmunizationScheduleKeys.ADULT, "Zoster vaccination", "immunizations/adult/zoster-Adult.html", "immunizations/adult/zoster-Adult.png"));
	}
	
	/**
	 * Casts each IdVo the helper returns into a typed list; an empty result gives an empty list.
	 */
	public ArrayList<ImmunizationSchedule> getImmunizationSchedules() {
		ArrayList<IdVo> al = poh.getIdVos(ImmunizationSchedule.class, null, null, "title");
		ArrayList<ImmunizationSchedule> sL = new ArrayList<ImmunizationSchedule>();
		for (int i = 0; i < al.size(); i++) {
			sL.add((ImmunizationSchedule)al.get(i));
		}
		return sL;
	}
	
	public ImmunizationSchedule getImmunizationScheduleById(Long id) {
		return poh.getIdVo(id, ImmunizationSchedule.class);
	}
	
	public ImmunizationSchedule addImmunizationSchedule(ImmunizationSchedule is) {
		return poh.addIdVo(is, ImmunizationSchedule.class);
	}
	
	public ImmunizationSchedule updateImmunizationSchedule(ImmunizationSchedule is) {
		return poh.updateIdVo(is, ImmunizationSchedule.class);
	}
	
	/**
	 * Creates the two built-in lists. Titles come from string resources, while the keys stay fixed
	 * so lookups still work in any language. Only the default-items list is marked selectable.
	 */
	private void createDefaultLists() {
		CheckList cl = new CheckList();
		cl.title = context.getString(R.string.askProvider);
		cl.key = ASK_PROVIDER_KEY;
		addCheckList(cl);
		
		cl = new CheckList();
		cl.title = context.getString(R.string.chooseFromList);
		cl.key = DEFAULT_LIST_KEY;
		cl.selectable = true;
		addCheckList(cl);
	}
	
	/**
	 * Stores the groups first and then re-reads them through getCheckListItemGroups, so the items
	 * are built against the stored group objects. Every item is attached to the list found by
	 * DEFAULT_LIST_KEY.
	 */
	private void createDefaultListItems() {
	    CheckList cl = getCheckList_DefaultItems();
	    ArrayList<CheckListItemGroup> groups = DefaultListItems.getDefaultListItemGroups(context);
	    int i;
	    for (i = 0; i < groups.size(); i++) {
		this.addCheckListItemGroup(groups.get(i));
	    }
	    ArrayList<CheckListItem> items = DefaultListItems.getDefaultListItems(context, this.getCheckListItemGroups());
	    for (i = 0; i < items.size(); i++) {
		this.addCheckListItemToList(cl, items.get(i));
	    }
	}
	
	public ArrayList<CheckList> getCheckLists() {
		ArrayList<IdVo> al = poh.getIdVos(CheckList.class, null, null, "title");
		ArrayList<CheckList> cL = new ArrayList<CheckList>();
		for (int i = 0; i < al.size(); i++) {
			cL.add((CheckList)al.get(i));
		}
		return cL;
	}
	
	public CheckList getCheckListById(Long id) {
		return poh.getIdVo(id, CheckList.class);
	}
	
	public CheckList addCheckList(CheckList cl) {
		return poh.addIdVo(cl, CheckList.class);
	}
	
	public CheckList updateCheckList(CheckList cl) {
		return poh.updateIdVo(cl, CheckList.class);
	}
	
	/**
	 * Deletes the list's items before the list itself. A null list returns false and deletes
	 * nothing. The result reflects only the list deletion, not the item deletions.
	 */
	public Boolean deleteCheckList(CheckList clist) {
		Boolean retval = false;
		if (clist != null) {
		    ArrayList<CheckListItem> items = getCheckListItemsByList(clist);
		    for (int i = 0; i < items.size(); i++) {
			deleteCheckListItem(items.get(i));
		    }
		    retval = poh.deleteIdVo(clist, CheckList.class);
		}
		return retval;
	}

	/**
	 * list and list.id must be non-null, or the toString call throws a NullPointerException.
	 * Matches items whose listId column equals the list's id.
	 */
	public ArrayList<CheckListItem> getCheckListItemsByList(CheckList list) {
		String[] sel = {list.id.toString()};
		ArrayList<IdVo> al = poh.getIdVos(CheckListItem.class, "listId=?", sel);
		ArrayList<CheckListItem> cL = new ArrayList<CheckListItem>();
		for (int i = 0; i < al.size(); i++) {
			cL.add((CheckListItem)al.get(i));
		}
		return cL;
	}
	
	public CheckListItem getCheckListItemById(Long id) {
	    return poh.getIdVo(id, CheckListItem.class);
	}
	
	/**
	 * Overwrites listItem.listId on the caller's object before storing it; this link is what
	 * getCheckListItemsByList later queries on.
	 */
	public CheckListItem addCheckListItemToList(CheckList list, CheckListItem listItem) {
	    listItem.listId = list.id;
	    return poh.addIdVo(listItem, CheckListItem.class);
	}
	
	public CheckListItem updateCheckListItem(CheckListItem listItem) {
	    return poh.updateIdVo(listItem, CheckListItem.class);
	}
	
	public Boolean deleteCheckListItem(CheckListItem listItem) {
	    return poh.deleteIdVo(listItem, CheckListItem.class);
	}
	
	/**
	 * Scans every list and returns the first whose key is ASK_PROVIDER_KEY, or null if there is
	 * none. A list with a null key makes key.equals throw a NullPointerException.
	 */
	public CheckList getCheckList_AskProvider() {
		CheckList cl_askProvider = null;
		ArrayList<CheckList> checkLists = getCheckLists();
		for (int i = 0; i < checkLists.size(); i++) {
			if (checkLists.get(i).key.equals(ASK_PROVIDER_KEY)) {
				cl_askProvider = checkLists.get(i);
				break;
			}
		}
		
		return cl_askProvider;
	}
	
	/**
	 * Works like getCheckList_AskProvider but matches DEFAULT_LIST_KEY; createDefaultListItems
	 * depends on it returning the list made by createDefaultLists.
	 */
	public CheckList getCheckList_DefaultItems() {
		CheckList cl_defaultItems = null;
		ArrayList<CheckList> checkLists = getCheckLists();
		for (int i = 0; i < checkLists.size(); i++) {
			if (checkLists.get(i).key.equals(DEFAULT_LIST_KEY)) {
				cl_defaultItems = checkLists.get(i);
				break;
			}
		}
		
		return cl_defaultItems;
	}

	public ArrayList<CheckListItemGroup> getCheckListItemGroups() {
		ArrayList<IdVo> al = poh.getIdVos(CheckListItemGroup.class, null, null, "title");
		ArrayList<CheckListItemGroup> cL = new ArrayList<CheckListItemGroup>();
		for (int i = 0; i < al.size(); i++) {
			cL.add((CheckListItemGroup)al.get(i));
		}
		return cL;
	}
	
	public CheckListItemGroup addCheckListItemGroup(CheckListItemGroup itmGroup) {
	    return poh.addIdVo(itmGroup, CheckListItemGroup.class);
	}
	
	public CheckListItemGroup updateCheckListItemGroup(CheckListItemGroup itmGroup) {
	    return poh.updateIdVo(itmGroup, CheckListItemGroup.class);
	}
	
	public ArrayList<Condition> getConditions() {
		ArrayList<IdVo> al = poh.getIdVos(Condition.class, null, null, "name");
		ArrayList<Condition> cL = new ArrayList<Condition>();
		for (int i = 0; i < al.size(); i++) {
			cL.add((Condition)al.get(i));
		}
		return cL;
	}

	public Condition getConditionById(Long id) {
		return poh.getIdVo(id, Condition.class);
	}

	public Condition addCondition(Condition condition) {
		return poh.addIdVo(condition, Condition.class);
	}

	public Condition updateCondition(Condition condition) {
		return poh.updateIdVo(condition, Condition.class);
	}

	/**
	 * A null argument returns false without touching the helper; the other delete methods below
	 * follow the same pattern.
	 */
	public Boolean deleteCondition(Condition condition) {
		return (condition != null) ? poh.deleteIdVo(condition, Condition.class) : false;
	}
	
	public ArrayList<MedicalAnimation> getMedicalAnimations() {
		ArrayList<IdVo> al = poh.getIdVos(MedicalAnimation.class, null, null, "name");
		ArrayList<MedicalAnimation> cL = new ArrayList<MedicalAnimation>();
		for (int i = 0; i < al.size(); i++) {
			cL.add((MedicalAnimation)al.get(i));
		}
		return cL;
	}

	public MedicalAnimation getMedicalAnimationById(Long id) {
		return poh.getIdVo(id, MedicalAnimation.class);
	}

	public MedicalAnimation addMedicalAnimation(MedicalAnimation medicalAnimation) {
		return poh.addIdVo(medicalAnimation, MedicalAnimation.class);
	}

	public MedicalAnimation updateMedicalAnimation(MedicalAnimation medicalAnimation) {
		return poh.updateIdVo(medicalAnimation, MedicalAnimation.class);
	}

	public Boolean deleteMedicalAnimation(MedicalAnimation medicalAnimation) {
		return (medicalAnimation != null) ? poh.deleteIdVo(medicalAnimation, MedicalAnimation.class) : false;
	}

	/**
	 * Replaces the whole DrugName table: all rows are deleted, then the given list is added. A
	 * null list returns false and leaves the table as it is. An empty list clears the table and
	 * returns true. drugNamesCached is not reset here; clearDrugNamesCached does that.
	 */
	public boolean updateDrugsNames(ArrayList<DrugName> drugs) {
		boolean result = false;
		
		if (drugs != null) {
			poh.deleteIdVos(DrugName.class, null, null);
			poh.addIdVos(drugs, DrugName.class);
			result = true;
		}
		
		return result;
	}
	
	public ArrayList<DrugName> getDrugNames() {
		ArrayList<IdVo> al = poh.getIdVos(DrugName.class, null, null, "label");
		ArrayList<DrugName> drugs = new ArrayList<DrugName>();
		for (int i = 0; i < al.size(); i++) {
			drugs.add((DrugName)al.get(i));
		}
		return drugs;
	}

	/**
	 * Looks up one DrugName by its guid column rather than by row id.
	 */
	public DrugName getDrugByGuid(String guid) {
		String[] selArgs = {guid};
		return poh.getIdVo("guid=?",selArgs, DrugName.class);
	}
	
	public DrugName getDrugById(Long id) {
		return poh.getIdVo(id, DrugName.class);
	}

	public DrugName addDrug(DrugName drug) {
		return poh.addIdVo(drug, DrugName.class);
	}

	public DrugName updateDrug(DrugName drug) {
		return poh.updateIdVo(drug, DrugName.class);
	}

	public Boolean deleteDrug(DrugName drug) {
		return (drug != null) ? poh.deleteIdVo(drug, DrugName.class) : false;
	}
	
	/**
	 * After the first call this returns the same list object each time, so later writes to the
	 * DrugName table are not reflected until clearDrugNamesCached runs.
	 */
	public ArrayList<DrugName> getDrugNamesCached() {
		if (drugNamesCached == null) {
			drugNamesCached = getDrugNames();
		}
		return drugNamesCached;
	}
	
	public void clearDrugNamesCached() {
		drugNamesCached = null;
	}
	
	public ArrayList<DrugSelection> getDrugSelections() {
		ArrayList<IdVo> al = poh.getIdVos(DrugSelection.class, null, null, "label");
		ArrayList<DrugSelection> drugs = new ArrayList<DrugSelection>();
		for (int i = 0; i < al.size(); i++) {
			drugs.add((DrugSelection)al.get(i));
		}
		return drugs;
	}
	
	public DrugSelection getDrugSelectionById(Long id) {
		return poh.getIdVo(id, DrugSelection.class);
	}
	
	public DrugSelection addDrugSelection(DrugSelection drugSelection) {
                return poh.addIdVo(drugSelection, DrugSelection.class);
        }

	public DrugSelection updateDrugSelection(DrugSelection drugSelection) {
		return poh.updateIdVo(drugSelection, DrugSelection.class);
	}
	
	/**
	 * A recurringEventId above zero marks a linked recurring event. That event's alarm is updated
	 * and the event is deleted before the selection itself is deleted. A null selection returns
	 * false.
	 */
	public Boolean deleteDrugSelection(DrugSelection drugSelection) {
		Boolean b = false;
		if (drugSelection != null) {
			if (drugSelection.recurringEventId > 0) {
				// Saved unused first, so its alarm is cancelled with it.
				RecurringEvent re = getRecurringEventById(drugSelection.recurringEventId);
				if (re != null) {
					re.isUsed = false;
					RecurringEventUtil.updateRecurringEventAlarm(context, re);
				}
				// Runs even when getRecurringEventById found no event, so a dangling id is still
				// cleared from the table.
				deleteRecurringEventById(drugSelection.recurringEventId);
			}
			b =  poh.deleteIdVo(drugSelection, DrugSelection.class);
		}
		return b;
	}
	
	public ArrayList<RecurringEvent> getRecurringEvents() {
		ArrayList<IdVo> al = poh.getIdVos(RecurringEvent.class);
		ArrayList<RecurringEvent> res = new ArrayList<RecurringEvent>();
		for (int i = 0; i < al.size(); i++) {
			res.add((RecurringEvent)al.get(i));
		}
		return res;
	}
	
	public RecurringEvent getRecurringEventById(Long id) {
		return poh.getIdVo(id, RecurringEvent.class);
	}
	
	/**
	 * Updates the alarm before persisting. An id of 0 or less means the event is new and is
	 * inserted; any positive id updates the existing row. For example, id 0 leads to addIdVo, and
	 * id 7 leads to updateIdVo.
	 */
	public RecurringEvent saveRecurringEvent(RecurringEvent recurringEvent) {
	    RecurringEventUtil.updateRecurringEventAlarm(context, recurringEvent);
	    return (recurringEvent.id <= 0)
		    ? poh.addIdVo(recurringEvent, RecurringEvent.class)
		    : poh.updateIdVo(recurringEvent, RecurringEvent.class);
	}
	
	public Boolean deleteRecurringEventById(Long id) {
		return poh.deleteIdVoById(id, RecurringEvent.class);
	}
	
	public Boolean deleteRecurringEvent(RecurringEvent recurringEvent) {
		return (recurringEvent != null) ? poh.deleteIdVo(recurringEvent, RecurringEvent.class) : false;
	}
	
	// Get task timestamp by key as a DateTime
	public DateTime getTaskTimestampByKey(String key) {
	    String[] selArgs = {key};
	    TaskTimestamp tts = poh.getIdVo("key=?",selArgs, TaskTimestamp.class);
	
	    return (tts != null)?tts.dateTime:null;
	}
	
	/**
	 * Upsert by key: an existing row gets the new dateTime, otherwise a new row with the key is
	 * added, so each key keeps a single row when set only through this method.
	 */
	public void setTaskTimestamp(String key, DateTime dateTime) {
	    String[] selArgs = {key};
	    TaskTimestamp tts = poh.getIdVo("key=?",selArgs, TaskTimestamp.class);
	    
	    if (tts != null) {
		tts.dateTime = dateTime;
		poh.updateIdVo(tts, TaskTimestamp.class);
	    }
	    else {
		tts = new TaskTimestamp();
		tts.key = key;
		tts.dateTime = dateTime;
		poh.addIdVo(tts, TaskTimestamp.class);
	    }
	}
	
	/**
	 * A failed parse still returns a non-null list, possibly empty or partial. That list is
	 * cached, so parsing is not retried for this Model.
	 */
	public ArrayList<ParentExploreVo> getExploreData() {
		if (exploreData == null) {
			exploreData = buildExploreData();
		}
		return exploreData;
	}
	
	private ArrayList<ParentExploreVo> buildExploreData() {
		ArrayList<ParentExploreVo> parents = new ArrayList<ParentExploreVo>();
		ParentExploreVo p;
		ChildExploreVo child;
		DocumentBuilder db;
		// Builds a DOM from the raw explore resource. Each descendant parent element becomes a
		// ParentExploreVo, and each descendant child element beneath it becomes a ChildExploreVo
		// with a back-reference to its parent.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			db = dbf.newDocumentBuilder();
			Document doc;
			InputStream is = context.getResources().openRawResource(R.raw.explore);
			// The finally closes the stream whether parsing succeeds or throws.
			try {
				doc = db.parse(is);
			} finally {
				is.close();
			}
			// The resource must contain an explore element; otherwise item(0) is null and the call
			// on it throws a NullPointerException, which none of the catch blocks below handle.
			Element ele = (Element) doc.getElementsByTagName("explore").item(0); 
			NodeList parentNodes = ele.getElementsByTagName("parent");
			
			for (int i = 0; i < parentNodes.getLength(); i++) {
				p = new ParentExploreVo();
				p.children = new ArrayList<ChildExploreVo>();
				Element e = (Element) parentNodes.item(i);
				// getAttribute returns an empty string for a missing attribute, so absent titles,
				// paths or types become empty rather than null.
				p.title = e.getAttribute("title");
				// getElementsByTagName matches descendants at any depth, not only direct children.
				NodeList children = e.getElementsByTagName("child");
				int cLen = children.getLength();
				p.children = new ArrayList<ChildExploreVo>();
				for (int j = 0; j < cLen; j++) {
					Element e2 = (Element) children.item(j);
					child = new ChildExploreVo();
					child.title = e2.getAttribute("title");
					child.path = e2.getAttribute("path");
					child.type = e2.getAttribute("type");
					child.parent = p;
					p.children.add(child);
				}
				parents.add(p);
			}
		} catch (ParserConfigurationException e) {
			Log.e(this.getClass().getCanonicalName(), "XML parse error: " + e.getMessage());
		} catch (SAXException e) {
			Log.e(this.getClass().getCanonicalName(), "Invalid XML file structure: " + e.getMessage());
		} catch (IOException e) {
			Log.e(this.getClass().getCanonicalName(), "I/O exeption: " + e.getMessage());
		}
		return parents;
	}
	
	/**
	 * Takes the first descendant element named str and returns its first text child's value, or an
	 * empty string if there is no such element or text.
	 */
	private static String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		return getElementValue(n.item(0));
	}
	
	/**
	 * Walks the children in order and returns the value of the first text node, skipping element
	 * and other node types. A null element, or one without text children, yields an empty string.
	 */
	private static String getElementValue(Node elem) {
		Node child;
		if( elem != null){
			if (elem.hasChildNodes()){
				for( child = elem.getFirstChild(); child != null; child = child.getNextSibling()){
					if( child.getNodeType() == Node.TEXT_NODE  ){
						return child.getNodeValue();
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Looks only at the first child. Any CharacterData node there, including CDATA sections and
	 * comments, has its data returned. If the first child is an element, an empty string is
	 * returned even when text follows it.
	 */
	private static String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		if (child instanceof org.w3c.dom.CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return "";
	}
	
}
