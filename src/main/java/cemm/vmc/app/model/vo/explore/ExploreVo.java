/*
 * Base explore entry that adds a title, empty by default, to IdVo.
 */
package cemm.vmc.app.model.vo.explore;

import cemm.vmc.app.model.vo.IdVo;

public class ExploreVo extends IdVo {

	public String title = "";
}
