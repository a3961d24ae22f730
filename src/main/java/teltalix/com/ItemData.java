/*
 * Row data: title and subtitle default to empty, payload stays null.
 */
package teltalix.com;

public class ItemData
{
    public String title;
    public String subtitle;

    public Object payload;


    public ItemData()
    {
        this.title = "";
        this.subtitle = "";
    }
}
