/*
 * Shows the device contacts in a ListView and lets the user mark them for invitation. onCreateView
 * loads the contacts at once when READ_CONTACTS is granted; otherwise it asks for the permission
 * and loads them in onRequestPermissionsResult. The list and the adapter share the contacts list,
 * so loadContacts refills it in place and a notify redraws the rows. The StoreHost callbacks do
 * nothing except allow back navigation and set the title.
 */
package unnamed;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The invite-friends screen: the phone's contacts, each tapped row toggling its selection.
 */
public class ContactsFragment extends Fragment implements StoreHost {
    /**
     * Request code matched in onRequestPermissionsResult to tell this permission's answer apart
     * from others.
     */
    static final int CONTACTS_PERMISSION_REQUEST = 9002;
    public final ArrayList<ContactItem> contacts = new ArrayList<>();
    public ContactAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // The adapter is created after this call and reads the same filled list, so this path
        // needs no notify.
        if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_PERMISSION_REQUEST);
        }
        adapter = new ContactAdapter(getActivity(), contacts);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactItem item = contacts.get(position);
                if (item.selectionState != 2) {
                    // Flips between selected and not selected: 1 becomes 0 and 0 becomes 1.
                    item.selectionState = item.selectionState == 1 ? 0 : 1;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return list;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, since only one permission is requested.
        if (requestCode == CONTACTS_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
            adapter.notifyDataSetChanged();
        }
    }

    void loadContacts() {
        // Clearing first means a second load replaces the rows rather than duplicating them.
        contacts.clear();
        try (Cursor c = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC")) {
            // A null cursor is treated like an empty result.
            while (c != null && c.moveToNext()) {
                contacts.add(new ContactItem(c.getString(0)));
            }
        } catch (SecurityException e) {
            // A SecurityException from the provider is logged instead of being thrown out of the
            // fragment.
            ErrorLogger.getInstance().logException(e);
        }
    }

    @Override
    public void activityPaused() {
    }

    @Override
    public void activityResumed() {
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void setActionbarTitle() {
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle("Invite Friends");
        }
    }

    @Override
    public void setTabIndex(int index) {
    }

    @Override
    public void willHide() {
    }

    @Override
    public void willShow() {
    }
}
