/*
 * Checklist record with a title, a key and a selectable flag, none null by default.
 */
package cemm.vmc.app.model.vo.lists;

import cemm.vmc.app.model.vo.IdVo;

public class CheckList extends IdVo {
    public String title = "";
    public String key = "";
    public Boolean selectable = false;
}
