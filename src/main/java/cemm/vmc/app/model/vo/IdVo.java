/*
 * Base value object that gives every stored item an id, which starts at -1.
 */
package cemm.vmc.app.model.vo;

public class IdVo
{
	public Long id = -1L;
}
