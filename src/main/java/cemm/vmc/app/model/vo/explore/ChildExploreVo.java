/*
 * Leaf explore entry whose content type defaults to HTML, with no path and a back-link to its
 * parent.
 */
package cemm.vmc.app.model.vo.explore;

public class ChildExploreVo extends ExploreVo {

	public static final String HTML = "html";
	public static final String VIDEO = "video";

	public String type = HTML;
	public String path = null;
	public ParentExploreVo parent;
}
