/*
 * Two fixed age-group key strings, each equal to its constant name.
 */
package cemm.vmc.app.model.vo;

public class ImmunizationScheduleKeys
{
	final public static String BIRTH_TO_18 = "BIRTH_TO_18"; 
	final public static String ADULT = "ADULT";
}
