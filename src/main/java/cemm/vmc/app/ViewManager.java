/*
 * Drives the app's screen navigation for one activity. Each show method builds a fragment, gives
 * it a title and swaps it into R.id.fragment_container in a fragment transaction, which is usually
 * pushed on the back stack so back returns to the prior screen. A static map keeps one ViewManager
 * per Context. initialize must run before getInstance: it registers the manager as a back-stack
 * listener and calls startup, which may show the disclaimer, empties the back stack and places the
 * home screen at the bottom. onBackStackChanged reads back the breadcrumb short title set on each
 * transaction to keep the activity title in step with the top screen. A few actions leave the app
 * through external intents instead.
 */
package cemm.vmc.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.ImmunizationSchedule;
import cemm.vmc.app.model.vo.Settings;
import cemm.vmc.app.model.vo.WebItem;
import cemm.vmc.app.model.vo.lists.CheckList;
import cemm.vmc.app.model.vo.lists.CheckListItem;
import cemm.vmc.app.model.vo.mtf.Facility;
import cemm.vmc.app.model.vo.rx.DrugName;
import cemm.vmc.app.model.vo.rx.DrugSelection;
import cemm.vmc.app.service.mtflocator.SearchResults;
import cemm.vmc.app.view.CompletableFragment;
import cemm.vmc.app.view.HomeView;
import cemm.vmc.app.view.VidView;
import cemm.vmc.app.view.WebViewFragment;
import cemm.vmc.app.view.explore.ExploreListView;
import cemm.vmc.app.view.lists.CheckListItemEditView;
import cemm.vmc.app.view.lists.CheckListView;
import cemm.vmc.app.view.lists.CheckListsView;
import cemm.vmc.app.view.mtflocator.MTFLocatorFormView;
import cemm.vmc.app.view.mtflocator.MTFLocatorResultDetailView;
import cemm.vmc.app.view.mtflocator.MTFLocatorResultsView;
import cemm.vmc.app.view.news.NewsView;
import cemm.vmc.app.view.patienteducation.CemmLibraryView;
import cemm.vmc.app.view.patienteducation.ConditionsView;
import cemm.vmc.app.view.patienteducation.ImmunizationAgeView;
import cemm.vmc.app.view.patienteducation.ImmunizationAgesView;
import cemm.vmc.app.view.patienteducation.ImmunizationView;
import cemm.vmc.app.view.patienteducation.MedicalAnimationLibraryView;
import cemm.vmc.app.view.patienteducation.MyPrescriptionsDetailView;
import cemm.vmc.app.view.patienteducation.MyPrescriptionsView;
import cemm.vmc.app.view.patienteducation.PatientEducationView;
import cemm.vmc.app.view.patienteducation.RxGlossaryDetailView;
import cemm.vmc.app.view.patienteducation.RxGlossaryView;
import cemm.vmc.app.view.settings.SettingsView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.HashMap;
import java.util.List;

import org.mcsoxford.rss.RSSItem;

public class ViewManager implements FragmentManager.OnBackStackChangedListener {
    
    public static final int HOME_VIEW_ID = 1;
    public static final int WELCOME_VIDEO_VIEW_ID = 2;
    public static final int PATIENT_EDUCATION_VIEW_ID = 3;
    public static final int MTF_LOCATOR_FORM_VIEW_ID = 4;
    public static final int TRICARE_PLAN_FINDER_VIEW_ID = 5;
    public static final int CONDITIONS_VIEW_ID = 6;
    public static final int EXERCISES_VIEW_ID = 7;
    public static final int MTF_LOCATOR_RESULTS_VIEW_ID = 9;
    public static final int MTF_LOCATOR_RESULTS_DETAIL_VIEW_ID = 10;
    public static final int CHECK_LISTS_VIEW_ID = 11;
    public static final int CHECK_LIST_VIEW_ID = 12;
    public static final int MY_PRESCRIPTIONS_VIEW_ID = 13;
    
    private Context context = null;
    private FragmentManager fragmentManager = null;
    /**
     * Reset to null on every back-stack change.
     */
    private CompletableFragment.ICompleteListener tempListener = null;
    /**
     * One manager per Context, held statically. An entry and its Context stay referenced until
     * destroy removes them, and a second initialize with the same Context reuses the existing
     * entry.
     */
    private static HashMap<Context, ViewManager> viewManagers = new HashMap<Context, ViewManager>();
    /**
     * False until the first showRoot. After that, showRoot empties the back stack before placing a
     * new home screen.
     */
    private Boolean rootStarted = false;
    
    /**
     * Tag given to the home fragment by showRoot.
     */
    String HOME_FRAGMENT_TAG = "home_fragment";
    
    /**
     * Creates or refreshes the manager for this Context. On a repeat call with the same Context,
     * the listener is detached from the old FragmentManager and attached to fm, so only one
     * registration stays live, and then startup rebuilds the screens. message must not be null,
     * since it is trimmed.
     */
    public static void initialize(Context context, FragmentManager fm, Intent intent, String message) {
        Log.d(ViewManager.class.getCanonicalName(), "ViewManager.initialize");
        MainActivity activity = (MainActivity) context;
        if (activity == null) {
            Log.e(MainActivity.class.getCanonicalName(), "context must be an instance of MainActivity");
            return;
        }

        ViewManager viewManager = viewManagers.get(context);
        if (viewManager != null) {
            Log.d(ViewManager.class.getCanonicalName(), "ViewManager.initialize - reset");
            viewManager.fragmentManager.removeOnBackStackChangedListener(viewManager);
            viewManager.fragmentManager = fm;
            viewManager.fragmentManager.addOnBackStackChangedListener(viewManager);
            viewManager.startup(intent);
            
        } else {
            Log.d(ViewManager.class.getCanonicalName(), "ViewManager.initialize - update");
            viewManager = new ViewManager();
            viewManagers.put(context, viewManager);
            viewManager.context = context;
            viewManager.fragmentManager = fm;
            viewManager.fragmentManager.addOnBackStackChangedListener(viewManager);
            viewManager.startup(intent);
        }
        
        // Whitespace-only text trims to length 0 and shows nothing; any other text shows as a long
        // toast after startup has run.
        if (message.trim().length() > 0) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Returns the manager that initialize registered for this Context. It throws an Error, not an
     * exception, when none exists, including after destroy has removed it.
     */
    public static ViewManager getInstance(Context context) {
        ViewManager viewManager = viewManagers.get(context);
        if (viewManager == null) {
            throw new Error("You must initialize ViewManager before getting an instance");
        }
        
        return viewManager;
    }
    
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }
    
    /**
     * Removes the map entry and unregisters the back-stack listener. Afterwards this instance has
     * a null context and fragmentManager, so show calls on it fail, and getInstance for the same
     * Context throws until initialize runs again.
     */
    public void destroy() {
        viewManagers.remove(context);
        context = null;
        if (fragmentManager != null) {
            fragmentManager.removeOnBackStackChangedListener(this);
        }
        fragmentManager = null;
    }

    /**
     * The FragmentManager calls this after every push or pop. Example: with only home shown there
     * are 0 entries, so the title falls back to app_name; after showPatientEducation there is 1
     * entry at index 0, whose breadcrumb is the patientEducation string.
     */
    public void onBackStackChanged() {
        tempListener = null;
        
        SherlockFragmentActivity sfa = (SherlockFragmentActivity)context;
        if (sfa != null) {
            int levels = fragmentManager.getBackStackEntryCount();
            if (levels <= 0) {
                sfa.setTitle(sfa.getResources().getString(R.string.app_name));
            } else {
                // Index levels - 1 is the most recent entry, which is the screen now on top.
                FragmentManager.BackStackEntry bse = fragmentManager.getBackStackEntryAt(levels - 1);
                sfa.setTitle(bse.getBreadCrumbShortTitle());
            }
        }
    }

    /**
     * The disclaimer dialog is only shown, not awaited, so the back stack is emptied and home
     * placed while the dialog sits on top. Nothing happens when Model.getInstance returns null.
     */
    public void startup(Intent intent) {
        Log.d(getClass().getCanonicalName(), "ViewManager.startup");
        Model model = Model.getInstance(context);
        if (model != null) {
            tryShowTermsOfUse(model);
            
            //REMOVE ANY FRAGMENTS FROM BACK STACK
            try {
                // Pops every back-stack entry at once. An exception here is logged, and startup
                // still goes on to showRoot.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch(Exception e) {
                Log.e(ViewManager.class.getCanonicalName(), "Could not clear back stack");
            }
            
            showRoot(intent);
        }
    }

    /**
     * Places HomeView as the base screen without adding it to the back stack, so
     * onBackStackChanged sees 0 entries while it is showing.
     */
    public void showRoot(Intent intent) {
        Log.d(getClass().getCanonicalName(), "ViewManager.showRoot");
        // On the first call, startup has already cleared the stack. On later calls this
        // asynchronous pop is queued before the replace below and runs ahead of it.
        if (rootStarted) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        
        rootStarted = true;
        
        HomeView homeView = HomeView.instance(intent);
        String title = context.getString(R.string.app_name);
        homeView.setTitle(title);
        homeView.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, homeView, HOME_FRAGMENT_TAG);
        transaction.commit();
        // Runs the replace now rather than on a later main-thread pass, so home is in place when
        // this returns.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Shows the dialog only while hasAcceptedTerms is false. The dialog cannot be dismissed by
     * back or an outside touch, so the user must choose. Accept stores the flag through
     * updateSettings so later startups skip the dialog; deny finishes MainActivity.
     */
    private void tryShowTermsOfUse(Model model) {
        Settings settings = model.getSettings();
        if (!settings.hasAcceptedTerms) {
            WebView wv = new WebView(context);
            wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // Loads the disclaimer HTML bundled in the app's assets.
            wv.loadUrl("file:///android_asset/html/medical_disclaimer.html");
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setTitle(R.string.medicalDisclaimer)
            .setView(wv)
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.accept), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Fetches the Model again inside the callback. If it is null the flag is not
                    // saved, but the dialog still closes.
                    Model model = Model.getInstance(context);
                    if (model != null) {
                        Settings settings = model.getSettings();
                        settings.hasAcceptedTerms = true;
                        model.updateSettings(settings);
                    }
                    dialog.cancel();
                }
            })
            .setNegativeButton(context.getString(R.string.deny), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ((MainActivity)context).finish();
                }
            });
            AlertDialog alertDialog = b.create();
            alertDialog.show();
        }
    }
    
    /**
     * Pattern shared by most show methods: build the fragment and retain it across configuration
     * changes. Then set the slide animations and the breadcrumb title that onBackStackChanged
     * reads, replace whatever is in fragment_container, push onto the back stack so back restores
     * the previous screen, and execute at once.
     */
    public void showPatientEducation() {
        Log.d(getClass().getCanonicalName(), "ViewManager.showPatientEducation");
        PatientEducationView pev = new PatientEducationView();
        String title = context.getString(R.string.patientEducation);
        pev.setTitle(title);
        pev.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, pev, "patient_education_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        // Without this, the commit would apply on a later main-thread pass. Running it now means
        // the new screen is current when the method returns.
        fragmentManager.executePendingTransactions();
    }
    
    /**
     * Opens the built-in ask-provider checklist through showCheckList and adds a long toast. Does
     * nothing when the Model or that checklist is null.
     */
    public void showAskProvider() {
        Model model = Model.getInstance(context);
        if (model != null) {
            CheckList cl = model.getCheckList_AskProvider();
            if (cl != null) {
                showCheckList(cl);

                Toast.makeText(context, R.string.askProviderCheckListMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Same push-and-execute pattern as showPatientEducation, under the conditions title.
     */
    public void showConditions() {
        Log.d(getClass().getCanonicalName(), "ViewManager.showConditions");
        ConditionsView cv = new ConditionsView();
        String title = context.getString(R.string.conditions);
        cv.setTitle(title);
        cv.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, cv, "conditions_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }
    
    /**
     * Pushes the explore list screen with the same pattern.
     */
    public void showExplore() {
        Log.d(getClass().getCanonicalName(), "ViewManager.showExplore");
        ExploreListView elv = new ExploreListView();
        String title = context.getString(R.string.explore);
        elv.setTitle(title);
        elv.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, elv, "explore_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }
    
    /**
     * Pushes the immunization ages screen, titled with the immunizationSchedules string.
     */
    public void showImmunizationScheduleAges() {
        Log.d(getClass().getCanonicalName(), "ViewManager.showImmunizationScheduleAges");
        ImmunizationAgesView isav = new ImmunizationAgesView();
        String title = context.getString(R.string.immunizationSchedules);
        isav.setTitle(title);
        isav.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, isav, "immunizationages_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }
    
    /**
     * The title comes from the caller rather than a resource. The schedules list is handed to the
     * fragment only after executePendingTransactions, so the fragment is already attached when it
     * receives them.
     */
    public void showImmunizationSchedulesAge(String title, List<ImmunizationSchedule> schedules) {
        Log.d(getClass().getCanonicalName(), "ViewManager.showImmunizationSchedulesAge");
        ImmunizationAgeView isav = new ImmunizationAgeView();
        isav.setTitle(title);
        isav.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, isav, "immunizationage_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
        
        isav.setImmunizationSchedules(schedules);
    }
    
    /**
     * Both the fragment title and the breadcrumb use is.title, so the activity title shows that
     * schedule's title; is must not be null.
     */
    public void showImmunizationSchedule(ImmunizationSchedule is) {
        Log.d(getClass().getCanonicalName(), "ViewManager.showImmunizationSchedule");
        ImmunizationView iv = new ImmunizationView();
        iv.setTitle(is.title);
        iv.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(is.title);
        transaction.replace(R.id.fragment_container, iv, "immunization_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
        
        // Same hand-over-after-execute order as showImmunizationSchedulesAge.
        iv.setImmunizationSchedule(is);
    }
    
    /**
     * Pushes the medical animation library screen with the standard pattern.
     */
    public void showMedicalAnimationLibrary() {
        Log.d(getClass().getCanonicalName(), "ViewManager.showMedicalAnimationLibrary");
        
        MedicalAnimationLibraryView malv = new MedicalAnimationLibraryView();
        String title = context.getString(R.string.medicalAnimationLibrary);
        malv.setTitle(title);
        malv.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, malv, "conditions_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }
    
    /**
     * Unlike most show methods, this one commits without executePendingTransactions, so the screen
     * switch happens on a later main-thread pass, after this method returns.
     */
    public void showMyPrescriptions() {
        Log.d(getClass().getCanonicalName(), "ViewManager.showMyPrescriptions");
        MyPrescriptionsView mpv = new MyPrescriptionsView();
        String title = context.getString(R.string.myPrescriptions);
        mpv.setTitle(title);
        mpv.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, mpv, "myprescriptions_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }
    
    /**
     * Also commits without executing pending transactions, so the swap is deferred just as in
     * showMyPrescriptions.
     */
    public void showCemmLibrary() {
        Log.d(getClass().getCanonicalName(), "ViewManager.showCemmLibrary");
        CemmLibraryView clv = new CemmLibraryView();
        String title = context.getString(R.string.cemmLibrary);
        clv.setTitle(title);
        clv.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, clv, "cemmlibrary_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }
    
    /**
     * Here the data goes in before the transaction, through setDrugSelection. The title is
     * ds.label, so ds must not be null. The commit is deferred as in showMyPrescriptions.
     */
    public void showMyPrescriptionDetails(DrugSelection ds) {
        Log.d(getClass().getCanonicalName(), "ViewManager.showMyPrescriptionDetails");
        
        MyPrescriptionsDetailView mpdv = new MyPrescriptionsDetailView();
        mpdv.setDrugSelection(ds);
        String title = ds.label;
        mpdv.setTitle(title);
        mpdv.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, mpdv, "myprescriptiondetailss_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }
    
    /**
     * Same as showRxGlossary(null): the glossary opens with no completion listener.
     */
    @Deprecated
    public void showRxGlossary () {
        showRxGlossary(null);
    }
    
    /**
     * A non-null listener is set on the glossary view before the transaction, so it is in place
     * when the fragment attaches; null leaves it unset.
     */
    public void showRxGlossary(CompletableFragment.ICompleteListener itemSelectedListener) {
        Log.d(getClass().getCanonicalName(), "ViewManager.showRxGlossary");
        RxGlossaryView rgv = new RxGlossaryView();
        if (itemSelectedListener != null) {
            rgv.setCompleteListener(itemSelectedListener);
        }
        
        String title = context.getString(R.string.rxGlossary);
        rgv.setTitle(title);
        rgv.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, rgv, "rxglossary_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }
    
    /**
     * productName supplies the title through its label and is set on the fragment after the
     * transaction has executed; it must not be null.
     */
    public void showRxGlossaryDetail(DrugName productName) {
        Log.d(getClass().getCanonicalName(), "ViewManager.showRxGlossaryDetail");
        RxGlossaryDetailView rgdv = new RxGlossaryDetailView();
        String title = productName.label;
        rgdv.setTitle(title);
        rgdv.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, rgdv, "rxglossary_detail_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
        
        rgdv.setProductName(productName);
    }
    
    /**
     * Opens the MTF locator search form with the standard push-and-execute pattern.
     */
    public void showMTFLocator() {
        Log.d(getClass().getCanonicalName(), "ViewManager.showMTFLocator");
        MTFLocatorFormView mtf = new MTFLocatorFormView();
        String title = context.getString(R.string.mtfLocator);
        mtf.setTitle(title);
        mtf.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, mtf, "mtf_form_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }
    
    /**
     * searchResults go to the results view after it is attached, in the same order as the other
     * screens that carry data.
     */
    public void showMTFResults(SearchResults searchResults) {
        Log.d(getClass().getCanonicalName(), "ViewManager.showMTFResults");
        MTFLocatorResultsView mtf = new MTFLocatorResultsView();
        String title = context.getString(R.string.mtfLocatorResults);
        mtf.setTitle(title);
        mtf.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, mtf, "mtf_results_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
        
        mtf.setSearchResults(searchResults);
    }
    
    /**
     * The detail title is a fixed resource string, not taken from facility. facility is set after
     * the transaction has executed.
     */
    public void showMTFResultDetail(Facility facility) {
        Log.d(getClass().getCanonicalName(), "ViewManager.showMTFResultDetail");
        MTFLocatorResultDetailView mtf = new MTFLocatorResultDetailView();
        String title = context.getString(R.string.mtfLocatorResultDetails);
        mtf.setTitle(title);
        mtf.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, mtf, "mtf_details_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
        
        mtf.setFacility(facility);
    }
    
    /**
     * Opens the plan finder page in whatever activity handles ACTION_VIEW for it, leaving this app
     * with the back stack untouched. startActivity throws ActivityNotFoundException if no such
     * activity exists.
     */
    public void showTricarePlanFinder() {
        String url = "http://www.tricare.mil/Welcome/PlanFinder.aspx?m=1";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        this.context.startActivity(i);
    }
    
    /**
     * Uses SettingsView.instance() instead of the constructor, then the usual push-and-execute
     * pattern.
     */
    public void showSettings() {
        Log.d(getClass().getCanonicalName(), "ViewManager.showSettings");
        SettingsView settings = SettingsView.instance();
        String title = context.getString(R.string.settings);
        settings.setTitle(title);
        settings.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, settings, "settings_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }
    
    /**
     * newsItems are passed to the view after the transaction has run, so it is attached when it
     * receives them.
     */
    public void showNewsArticles(List<RSSItem> newsItems) {
        Log.d(getClass().getCanonicalName(), "ViewManager.showNewsArticles");
        NewsView nv = new NewsView();
        String title = context.getString(R.string.news);
        nv.setTitle(title);
        nv.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, nv, "news_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
        
        nv.setNewsItems(newsItems);
    }
    
    /**
     * Opens the given article Uri in an external viewer; a null Uri is ignored.
     */
    public void showNews(Uri uri) {
        if (uri != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(uri);
            this.context.startActivity(i);
        }
    }
    
    /**
     * Pushes the checklists overview screen, titled with the lists string.
     */
    public void showCheckLists() {
        CheckListsView lv = new CheckListsView();
        String title = context.getString(R.string.lists);
        lv.setTitle(title);
        lv.setRetainInstance(true);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, lv, "check_lists_view");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }
    
    /**
     * Passes only list.id, under LIST_ID, through the fragment's arguments Bundle. The framework
     * keeps arguments when it recreates a fragment, unlike fields set on the object. The title is
     * list.title at the time of the call.
     */
    public void showCheckList(CheckList list) {
        CheckListView lv = new CheckListView();
        Bundle args = new Bundle();
        args.putLong(CheckListView.LIST_ID, list.id);
        lv.setArguments(args);

        String title = list.title;
        lv.setTitle(title);
        lv.setRetainInstance(true);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, lv, "check_list_view");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }
    
    /**
     * Shows the default-items checklist as a picker. The view gets the default list's id, while
     * addToList lives only in the listener, which adds the chosen item to it and pops back.
     * Nothing happens when the Model is null.
     */
    public void showDefaultCheckListItemSelector(CheckList addToList) {
        CheckListView lv = new CheckListView();
        Bundle args = new Bundle();
        Model model = Model.getInstance(context);
        if (model != null) {
            CheckList list = model.getCheckList_DefaultItems();
            // The list from getCheckList_DefaultItems must be non-null here, since its id and
            // title are read directly.
            args.putLong(CheckListView.LIST_ID, list.id);
            lv.setArguments(args);

            lv.setCompleteListener(new DefaultCheckListCompleteListener(model, addToList));
            String title = list.title;
            lv.setTitle(title);
            lv.setRetainInstance(true);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            setAnimations(transaction);
            transaction.setBreadCrumbShortTitle(title);
            transaction.replace(R.id.fragment_container, lv, "check_list_view");
            transaction.addToBackStack(null);
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }
    
    /**
     * Passes only the item id, under LIST_ITEM_ID, so the edit view works from the stored item.
     * The title shown is listItem.title at the time of the call.
     */
    public void showCheckListItemEditView(CheckListItem listItem) {
        CheckListItemEditView liev = new CheckListItemEditView();
        Bundle args = new Bundle();
        args.putLong(CheckListItemEditView.LIST_ITEM_ID, listItem.id);
        liev.setArguments(args);

        String title = listItem.title;
        liev.setTitle(title);
        liev.setRetainInstance(true);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, liev, "check_list_item_edit_view");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }
    
    /**
     * popBackStackImmediate(0, 0) pops back to the back-stack entry whose id is 0, keeping that
     * entry because flags are 0. The page is then pushed on top of it.
     */
    public void showAboutTheCEMM() {
        fragmentManager.popBackStackImmediate(0, 0);
        String title = context.getString(R.string.aboutTheCEMM);
        showHTMLPage(title, "about_the_cemm.html");
    }
    
    /**
     * Same pop-then-push order as showAboutTheCEMM, with credits.html.
     */
    public void showCredits() {
        fragmentManager.popBackStackImmediate(0, 0);
        String title = context.getString(R.string.credits);
        showHTMLPage(title, "credits.html");
    }
    
    /**
     * Sends plain text through a chooser so the user picks the target app; EXTRA_SUBJECT and
     * EXTRA_TEXT carry the message.
     */
    public void showShare(){
    	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
    	sharingIntent.setType("text/plain");
    	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "VMC Application");
    	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Checkout the VMC Android Application application for iOS and Android");
    	context.startActivity(Intent.createChooser(sharingIntent, "Share via"));  
    }
    
    /**
     * Unlike showAboutTheCEMM and showCredits, pushes on top of the current stack without popping
     * first.
     */
    public void showPrivacyPolicy() {
        String title = context.getString(R.string.privacyPolicy);
        showHTMLPage(title, "privacy_policy.html");
    }
    
    /**
     * path is a file name handed to setHTMLFile after the transaction has executed. Both
     * showHTMLPage overloads use the tag web_view_fragment_generic.
     */
    public void showHTMLPage(String title, String path) {
        Log.d(getClass().getCanonicalName(), "ViewManager.showHTMLPage");
        WebViewFragment wvf = new WebViewFragment();
        wvf.setTitle(title);
        wvf.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, wvf, "web_view_fragment_generic");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
        
        wvf.setHTMLFile(path);
    }
    
    /**
     * Same as the path overload, but the HTML comes from webItem.getWebContent() and goes to
     * setHTML; webItem must not be null.
     */
    public void showHTMLPage(String title, WebItem webItem) {
        Log.d(getClass().getCanonicalName(), "ViewManager.showHTMLPage");
        WebViewFragment wvf = new WebViewFragment();
        wvf.setTitle(title);
        wvf.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, wvf, "web_view_fragment_generic");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
        
        wvf.setHTML(webItem.getWebContent());
    }
    
    /**
     * When popBackStack is true, first pops back to the entry with id 0, as showAboutTheCEMM does.
     * popBackStack must not be null, since it is unboxed. The video path is set after the new view
     * is attached.
     */
    public void showVideoPage(String title, String path, Boolean popBackStack) {
        Log.d(getClass().getCanonicalName(), "ViewManager.showVideoPage");
        if (popBackStack) {
            fragmentManager.popBackStackImmediate(0, 0);
        }
        VidView vv = new VidView();
        vv.setTitle(title);
        vv.setRetainInstance(true);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction);
        transaction.setBreadCrumbShortTitle(title);
        transaction.replace(R.id.fragment_container, vv, "vid_view_generic");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
        
        vv.setPath(path);
    }
    
    /**
     * The four animations are, in order, enter, exit, popEnter and popExit. Going forward, the new
     * screen slides in from the right and the old one out to the left; going back, the reverse.
     */
    private void setAnimations(FragmentTransaction ft) {
        ft.setCustomAnimations(
            R.anim.slide_in_right, R.anim.slide_out_left,
            R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    /**
     * Inner class, so it reaches the enclosing manager's fragmentManager. It holds the Model and
     * the target list passed by showDefaultCheckListItemSelector.
     */
    private class DefaultCheckListCompleteListener implements CompletableFragment.ICompleteListener {

        Model model = null;
        CheckList list = null;
        
        public DefaultCheckListCompleteListener(Model model, CheckList list) {
            super();
            this.model = model;
            this.list = list;
        }
        
        /**
         * obj must be a CheckListItem or null. A picked item is copied before
         * addCheckListItemToList, so the default list's own item object is not passed on; with
         * null nothing is added. Either way, the selector screen is popped.
         */
        public void onComplete(Object obj) {
            CheckListItem cli = (CheckListItem)obj;
            if (cli != null) {
                cli = cli.copy();
                this.model.addCheckListItemToList(list, cli);
            }

            // Asynchronous pop of the top entry, the selector pushed by
            // showDefaultCheckListItemSelector, returning to the screen below it.
            fragmentManager.popBackStack();
        }
        
    }
    
}
