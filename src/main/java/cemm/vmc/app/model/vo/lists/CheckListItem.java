/*
 * Checklist item holding its list id, title, subtitle, selection state and group. The group is
 * stored both as checklistItemGroupId and as an optional CheckListItemGroup reference, and the two
 * are set independently. List and group ids default to -1L.
 */
package cemm.vmc.app.model.vo.lists;

import cemm.vmc.app.model.vo.IdVo;

public class CheckListItem extends IdVo implements Comparable<CheckListItem> {
    public Long listId = -1L;
    public String title = "";
    public String subTitle = "";
    public Boolean selected = false;
    public Long checklistItemGroupId = -1L;
    private Boolean showGroupHeader = false;
    private CheckListItemGroup checklistItemGroup = null;

    public Boolean getShowGroupHeader() {
        return showGroupHeader;
    }

    public void setShowGroupHeader(Boolean showGroupHeader) {
        this.showGroupHeader = showGroupHeader;
    }

    public CheckListItemGroup getChecklistItemGroup() {
        return checklistItemGroup;
    }

    public void setChecklistItemGroup(CheckListItemGroup checklistItemGroup) {
        this.checklistItemGroup = checklistItemGroup;
    }

    /**
     * Copies the plain fields, including checklistItemGroupId, but not the inherited id or the
     * group object, so the copy's getChecklistItemGroup returns null until it is set.
     */
    public CheckListItem copy() {
        CheckListItem cli = new CheckListItem();
        cli.listId = listId;
        cli.title = title;
        cli.subTitle = subTitle;
        cli.selected = selected;
        cli.checklistItemGroupId = checklistItemGroupId;
        cli.showGroupHeader = showGroupHeader;
        return cli;
    }

    @Override
    public int compareTo(CheckListItem checkListItem) {
        // Case-sensitive ordering by title alone; a null title on either side throws
        // NullPointerException.
        return this.title.compareTo(checkListItem.title);
    }
}
