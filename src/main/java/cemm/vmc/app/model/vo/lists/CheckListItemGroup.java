/*
 * Named group identified by key; groups sort by title with case-sensitive String comparison, so
 * null titles throw.
 */
package cemm.vmc.app.model.vo.lists;

import cemm.vmc.app.model.vo.IdVo;

public class CheckListItemGroup extends IdVo implements Comparable<CheckListItemGroup> {
    public String title = "";
    public String key = "";

    @Override
    public int compareTo(CheckListItemGroup checkListItemGroup) {
        return this.title.compareTo(checkListItemGroup.title);
    }
}
