/*
 * Row data: title defaults to empty; payload stays null.
 */
package teltalix.com;

public class TaggedItem
{
    public String title;

    public Object payload;

    public TaggedItem()
    {
        this.title = "";
    }
}
