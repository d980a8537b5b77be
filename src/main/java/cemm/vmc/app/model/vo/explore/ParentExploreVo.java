/*
 * Explore entry that holds its child entries; the list starts null, not empty.
 */
package cemm.vmc.app.model.vo.explore;

import java.util.ArrayList;

public class ParentExploreVo extends ExploreVo {

	public ArrayList<ChildExploreVo> children = null;
}
