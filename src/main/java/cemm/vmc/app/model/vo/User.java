/*
 * Value object holding a single user string alongside the inherited id.
 */
package cemm.vmc.app.model.vo;

public class User extends IdVo
{
	public String user = "";
}
