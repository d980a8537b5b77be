/*
 * Builds the built-in checklist content: four question groups and 47 question items, with titles
 * read from Android string resources through the given Context. getDefaultListItemGroups has to
 * run first, because getDefaultListItems links each item to a group by finding that group's fixed
 * key in the list it receives and copying the group's id. Each call builds new objects in a fixed
 * order, and nothing is cached between calls.
 */
package cemm.vmc.app.model.vo.lists;

import android.content.Context;

import cemm.vmc.app.R;

import java.util.ArrayList;

public class DefaultListItems {

    /**
     * Fixed keys that tie items to groups regardless of the localized titles shown. Both methods
     * use the same constants, so changing one value changes the group key and every lookup
     * together.
     */
    private static String ADULT_BEFORE_TEST_OR_PROCEDURE = "AdultBeforeATestOrProcedure";
    private static String ADULT_WHEN_A_NEW_MEDICATION_IS_PRESCRIBED = "AdultWhenANewMedicationIsPrescribed";
    private static String ADULT_TO_TALK_ABOUT_A_HEALTH_PROBLEM = "AdultToTalkAboutAHealthProblem";
    private static String PEDIATRIC_QUESTIONS = "PediatricQuestions";

    /**
     * Returns four groups in this order: before a test or procedure, new medication, health
     * problem, pediatric. Only key and title are set here, and the id is left as IdVo initializes
     * it. Items copy a group's id at the moment they are built, so an id assigned to a group
     * afterwards is not reflected in items built earlier.
     */
    public static ArrayList<CheckListItemGroup> getDefaultListItemGroups(Context context) {

        ArrayList<CheckListItemGroup> groups = new ArrayList<CheckListItemGroup>();

        // The title is resolved now through the Context, so it follows the locale active at call
        // time, while the key stays the same in every locale.
        CheckListItemGroup group1 = new CheckListItemGroup();
        group1.key = ADULT_BEFORE_TEST_OR_PROCEDURE;
        group1.title = context.getString(R.string.adultBeforeATestOrProcedure);
        groups.add(group1);

        CheckListItemGroup group2 = new CheckListItemGroup();
        group2.key = ADULT_WHEN_A_NEW_MEDICATION_IS_PRESCRIBED;
        group2.title = context.getString(R.string.adultWhenANewMedicationIsPrescribed);
        groups.add(group2);

        CheckListItemGroup group3 = new CheckListItemGroup();
        group3.key = ADULT_TO_TALK_ABOUT_A_HEALTH_PROBLEM;
        group3.title = context.getString(R.string.adultToTalkAboutAHealthProblem);
        groups.add(group3);

        CheckListItemGroup group4 = new CheckListItemGroup();
        group4.key = PEDIATRIC_QUESTIONS;
        group4.title = context.getString(R.string.pediatricQuestions);
        groups.add(group4);

        // Four groups, one per key constant; getDefaultListItems looks up each key in this list.
        return groups;
    }

    /**
     * Returns 47 new items in section order: 23 before a test or procedure, 3 for a new
     * medication, 9 for a health problem and 12 pediatric. Each item keeps its defaults (listId
     * -1L, not selected, empty subtitle, no group header, no group object); only the group id and
     * the title are set. groups must not be null, since associateWithGroup calls size() on it.
     */
    public static ArrayList<CheckListItem> getDefaultListItems(Context context, ArrayList<CheckListItemGroup> groups) {

        ArrayList<CheckListItem> items = new ArrayList<CheckListItem>();

        CheckListItem cl1 = new CheckListItem();
        // associateWithGroup mutates and returns the same instance, so the reassignment keeps the
        // same object. The item gets the id of the first group keyed
        // ADULT_BEFORE_TEST_OR_PROCEDURE, or stays at -1L if no group matches.
        cl1 = associateWithGroup(groups, cl1, ADULT_BEFORE_TEST_OR_PROCEDURE);
        // Only the resolved text is stored; no item keeps its resource id, so a title cannot be
        // re-resolved later for another locale.
        cl1.title = context.getString(R.string.whatIsTheTestFor);
        items.add(cl1);

        CheckListItem cl2 = new CheckListItem();
        cl2 = associateWithGroup(groups, cl2, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl2.title = context.getString(R.string.howManyTimesHaveYouDoneThisProcedure);
        items.add(cl2);

        CheckListItem cl3 = new CheckListItem();
        cl3 = associateWithGroup(groups, cl3, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl3.title = context.getString(R.string.whenWillIGetTheResults);
        items.add(cl3);

        CheckListItem cl4 = new CheckListItem();
        cl4 = associateWithGroup(groups, cl4, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl4.title = context.getString(R.string.whyDoINeedThisTreatment);
        items.add(cl4);

        CheckListItem cl5 = new CheckListItem();
        cl5 = associateWithGroup(groups, cl5, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl5.title = context.getString(R.string.areThereAnyAlternatives);
        items.add(cl5);

        CheckListItem cl6 = new CheckListItem();
        cl6 = associateWithGroup(groups, cl6, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl6.title = context.getString(R.string.whatAreThePossibleComplications);
        items.add(cl6);

        CheckListItem cl7 = new CheckListItem();
        cl7 = associateWithGroup(groups, cl7, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl7.title = context.getString(R.string.whatCausedThisDisorder);
        items.add(cl7);

        CheckListItem cl8 = new CheckListItem();
        cl8 = associateWithGroup(groups, cl8, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl8.title = context.getString(R.string.isThisCommon);
        items.add(cl8);

        CheckListItem cl9 = new CheckListItem();
        cl9 = associateWithGroup(groups, cl9, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl9.title = context.getString(R.string.isThisHereditary);
        items.add(cl9);

        CheckListItem cl10 = new CheckListItem();
        cl10 = associateWithGroup(groups, cl10, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl10.title = context.getString(R.string.canITravel);
        items.add(cl10);

        CheckListItem cl11 = new CheckListItem();
        cl11 = associateWithGroup(groups, cl11, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl11.title = context.getString(R.string.canIInfectOthers);
        items.add(cl11);

        CheckListItem cl12 = new CheckListItem();
        cl12 = associateWithGroup(groups, cl12, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl12.title = context.getString(R.string.canIContinueToExercise);
        items.add(cl12);

        CheckListItem cl13 = new CheckListItem();
        cl13 = associateWithGroup(groups, cl13, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl13.title = context.getString(R.string.canIContinueToHaveSex);
        items.add(cl13);

        CheckListItem cl14 = new CheckListItem();
        cl14 = associateWithGroup(groups, cl14, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl14.title = context.getString(R.string.shouldIAvoidCertainFoods);
        items.add(cl14);

        CheckListItem cl15 = new CheckListItem();
        cl15 = associateWithGroup(groups, cl15, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl15.title = context.getString(R.string.shouldIAvoidAlcohol);
        items.add(cl15);

        CheckListItem cl16 = new CheckListItem();
        cl16 = associateWithGroup(groups, cl16, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl16.title = context.getString(R.string.shouldIDrinkMoreFluids);
        items.add(cl16);

        CheckListItem cl17 = new CheckListItem();
        cl17 = associateWithGroup(groups, cl17, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl17.title = context.getString(R.string.shouldIWatchForChangesinBowelMovements);
        items.add(cl17);

        CheckListItem cl18 = new CheckListItem();
        cl18 = associateWithGroup(groups, cl18, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl18.title = context.getString(R.string.whatOtherSymptomsShouldIWatchFor);
        items.add(cl18);

        CheckListItem cl19 = new CheckListItem();
        cl19 = associateWithGroup(groups, cl19, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl19.title = context.getString(R.string.willINeedLabWork);
        items.add(cl19);

        // Although they concern medication, cl20 to cl22 go into the before-a-test group, because
        // the group is decided only by the key passed here.
        CheckListItem cl20 = new CheckListItem();
        cl20 = associateWithGroup(groups, cl20, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl20.title = context.getString(R.string.howLongWillIBeOnMedication);
        items.add(cl20);

        CheckListItem cl21 = new CheckListItem();
        cl21 = associateWithGroup(groups, cl21, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl21.title = context.getString(R.string.whatShouldIDoIfMyMedicationMakesMeIll);
        items.add(cl21);

        CheckListItem cl22 = new CheckListItem();
        cl22 = associateWithGroup(groups, cl22, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl22.title = context.getString(R.string.canIStopTakingMyMedicationIfItMakesMeIll);
        items.add(cl22);

        CheckListItem cl23 = new CheckListItem();
        cl23 = associateWithGroup(groups, cl23, ADULT_BEFORE_TEST_OR_PROCEDURE);
        cl23.title = context.getString(R.string.whatSpecialistsWillINeedToSee);
        items.add(cl23);

        // new med items

        CheckListItem cl24 = new CheckListItem();
        // From here on items use the new-medication key; if the passed groups lack this key, these
        // three keep group id -1L.
        cl24 = associateWithGroup(groups, cl24, ADULT_WHEN_A_NEW_MEDICATION_IS_PRESCRIBED);
        cl24.title = context.getString(R.string.howDoYouSpellTheNameOfThatDrug);
        items.add(cl24);

        CheckListItem cl25 = new CheckListItem();
        cl25 = associateWithGroup(groups, cl25, ADULT_WHEN_A_NEW_MEDICATION_IS_PRESCRIBED);
        // Uses the same string resource as cl32 below. The two are separate objects in different
        // groups with equal titles, so compareTo returns 0 between them.
        cl25.title = context.getString(R.string.areThereAnySideEffects);
        items.add(cl25);

        CheckListItem cl26 = new CheckListItem();
        cl26 = associateWithGroup(groups, cl26, ADULT_WHEN_A_NEW_MEDICATION_IS_PRESCRIBED);
        cl26.title = context.getString(R.string.willThisMedicineInteractWithMedicinesThatImAlreadyTaking);
        items.add(cl26);

        // general talking about a health problem

        CheckListItem cl27 = new CheckListItem();
        // Nine health-problem items, cl27 to cl35.
        cl27 = associateWithGroup(groups, cl27, ADULT_TO_TALK_ABOUT_A_HEALTH_PROBLEM);
        cl27.title = context.getString(R.string.whatIsMyDiagnosis);
        items.add(cl27);

        CheckListItem cl28 = new CheckListItem();
        cl28 = associateWithGroup(groups, cl28, ADULT_TO_TALK_ABOUT_A_HEALTH_PROBLEM);
        cl28.title = context.getString(R.string.willINeedAnyTests);
        items.add(cl28);

        CheckListItem cl29 = new CheckListItem();
        cl29 = associateWithGroup(groups, cl29, ADULT_TO_TALK_ABOUT_A_HEALTH_PROBLEM);
        cl29.title = context.getString(R.string.whatAreMyTreatmentOptions);
        items.add(cl29);

        CheckListItem cl30 = new CheckListItem();
        cl30 = associateWithGroup(groups, cl30, ADULT_TO_TALK_ABOUT_A_HEALTH_PROBLEM);
        cl30.title = context.getString(R.string.howSoonDoINeedToMakeADecisionAboutTreatment);
        items.add(cl30);

        CheckListItem cl31 = new CheckListItem();
        cl31 = associateWithGroup(groups, cl31, ADULT_TO_TALK_ABOUT_A_HEALTH_PROBLEM);
        cl31.title = context.getString(R.string.howMuchDoesThisTreatmentCost);
        items.add(cl31);

        CheckListItem cl32 = new CheckListItem();
        cl32 = associateWithGroup(groups, cl32, ADULT_TO_TALK_ABOUT_A_HEALTH_PROBLEM);
        cl32.title = context.getString(R.string.areThereAnySideEffects);
        items.add(cl32);

        CheckListItem cl33 = new CheckListItem();
        cl33 = associateWithGroup(groups, cl33, ADULT_TO_TALK_ABOUT_A_HEALTH_PROBLEM);
        cl33.title = context.getString(R.string.whatHappensIfIChooseNotToHaveTheTreatment);
        items.add(cl33);

        CheckListItem cl34 = new CheckListItem();
        cl34 = associateWithGroup(groups, cl34, ADULT_TO_TALK_ABOUT_A_HEALTH_PROBLEM);
        cl34.title = context.getString(R.string.whatIsMyOutlook);
        items.add(cl34);

        CheckListItem cl35 = new CheckListItem();
        cl35 = associateWithGroup(groups, cl35, ADULT_TO_TALK_ABOUT_A_HEALTH_PROBLEM);
        cl35.title = context.getString(R.string.willINeedSpecialHelp);
        items.add(cl35);

        // pediatric questions

        CheckListItem cl36 = new CheckListItem();
        // Twelve pediatric items, cl36 to cl47, end the list.
        cl36 = associateWithGroup(groups, cl36, PEDIATRIC_QUESTIONS);
        cl36.title = context.getString(R.string.howOftenShouldIBurpMyBaby);
        items.add(cl36);

        CheckListItem cl37 = new CheckListItem();
        cl37 = associateWithGroup(groups, cl37, PEDIATRIC_QUESTIONS);
        cl37.title = context.getString(R.string.whenShouldIStartGivingMyBabySolidFoods);
        items.add(cl37);

        CheckListItem cl38 = new CheckListItem();
        cl38 = associateWithGroup(groups, cl38, PEDIATRIC_QUESTIONS);
        cl38.title = context.getString(R.string.howOftenShouldIBatheMyBaby);
        items.add(cl38);

        CheckListItem cl39 = new CheckListItem();
        cl39 = associateWithGroup(groups, cl39, PEDIATRIC_QUESTIONS);
        cl39.title = context.getString(R.string.whatCausesDiaperRash);
        items.add(cl39);

        CheckListItem cl40 = new CheckListItem();
        cl40 = associateWithGroup(groups, cl40, PEDIATRIC_QUESTIONS);
        cl40.title = context.getString(R.string.shouldMyBabySleepOnHisBackOrStomach);
        items.add(cl40);

        CheckListItem cl41 = new CheckListItem();
        cl41 = associateWithGroup(groups, cl41, PEDIATRIC_QUESTIONS);
        cl41.title = context.getString(R.string.whenAreVaccinationsGiven);
        items.add(cl41);

        CheckListItem cl42 = new CheckListItem();
        cl42 = associateWithGroup(groups, cl42, PEDIATRIC_QUESTIONS);
        cl42.title = context.getString(R.string.whatShouldIDoIfMyBabyIsChoking);
        items.add(cl42);

        CheckListItem cl43 = new CheckListItem();
        cl43 = associateWithGroup(groups, cl43, PEDIATRIC_QUESTIONS);
        cl43.title = context.getString(R.string.whatIsAFeverInChildren);
        items.add(cl43);

        CheckListItem cl44 = new CheckListItem();
        cl44 = associateWithGroup(groups, cl44, PEDIATRIC_QUESTIONS);
        cl44.title = context.getString(R.string.whatMethodShouldIUseToTakeMyChildsTemperature);
        items.add(cl44);

        CheckListItem cl45 = new CheckListItem();
        cl45 = associateWithGroup(groups, cl45, PEDIATRIC_QUESTIONS);
        cl45.title = context.getString(R.string.howMuchShouldMyChildExercise);
        items.add(cl45);

        CheckListItem cl46 = new CheckListItem();
        cl46 = associateWithGroup(groups, cl46, PEDIATRIC_QUESTIONS);
        cl46.title = context.getString(R.string.canIGiveMyChildOverTheCounterMedications);
        items.add(cl46);

        CheckListItem cl47 = new CheckListItem();
        cl47 = associateWithGroup(groups, cl47, PEDIATRIC_QUESTIONS);
        cl47.title = context.getString(R.string.atWhatAgeShouldIWeanOffThePacifier);
        items.add(cl47);

        // The size is 47 for any non-null groups argument. A missing or renamed group only leaves
        // the affected items at group id -1L; it never drops them.
        return items;
    }

    // sets the item's group id to that of the first group with the given key
    private static CheckListItem associateWithGroup(ArrayList<CheckListItemGroup> groups, CheckListItem cli, String key) {

        // Linear scan per item, so building all 47 items over four groups takes at most 188 key
        // comparisons.
        for (int i = 0; i < groups.size(); i++) {
            // Calls equals on the group's key, so a group with a null key throws
            // NullPointerException; the key argument is always one of the non-null constants
            // above.
            if (groups.get(i).key.equals(key)) {
                cli.checklistItemGroupId = groups.get(i).id;
                // Stopping at the first match means that with duplicate keys the earliest group
                // wins. Example: groups [A(key K, id 5), B(key K, id 9)] give the item id 5.
                break;
            }
        }

        // Returns the object it was given, changed in place; with no match its
        // checklistItemGroupId keeps its earlier value.
        return cli;
    }
}
