/*
 * Holds one contact's display name and its selection state, which starts at 0.
 */
package unnamed;

/**
 * A contact row: 0 not selected, 1 selected, 2 already invited.
 */
public class ContactItem {
    public String name;
    public int selectionState;

    public ContactItem(String name) {
        this.name = name;
    }
}
