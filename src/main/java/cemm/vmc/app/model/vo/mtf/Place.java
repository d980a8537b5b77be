/*
 * Plain holder for a named location's id, country, state and coordinates; every field starts null.
 */
package cemm.vmc.app.model.vo.mtf;

/**
 * This represents a place/location
 * 
 */
public class Place {
	public String id = null;
	public String country = null;
	public String state = null;
	public Double latitude = null;
	public Double longitude = null;
	public String name = null;
}
