/*
 * Holds the result of a contact sync: four counters set from outside, and a list of
 * SynchronisedContact entries. Each entry is reached by index through pass-through getters and
 * setters. The counters are stored as given and are not derived from the list, so
 * getHotshotsContacts (the list size) can differ from getMatchedContacts. sortUserMappings orders
 * the list by surname and then first name, and toString prints the counters followed by one line
 * per entry.
 */
package com.valmebex.hotshots.http.models;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class ContactDataSyncResponse implements Type
{


    private int                          numberContacts;

    private int                          matchedContacts;

    /**
     * Both constructors create this list, but addUserMappings can swap in another; if null is
     * passed there, later list calls throw NullPointerException.
     */
    private ArrayList<SynchronisedContact> userMappings;

    private int                          linkedContacts;

    private int                          unmatchedContacts;

    public ContactDataSyncResponse()
    {
        numberContacts = 0;
        matchedContacts = 0;
        linkedContacts = 0;
        unmatchedContacts = 0;
        userMappings = new ArrayList<SynchronisedContact>();
    }

    /**
     * Starts the list with one entry whose number is trimmed, so " 555 " is stored as "555". The
     * counters keep Java's default of 0, and a null mobileNum throws NullPointerException.
     */
    public ContactDataSyncResponse(String mobileNum, int userId)
    {
        userMappings = new ArrayList<SynchronisedContact>();
        userMappings.add(new SynchronisedContact(mobileNum.trim(), userId));
    }

    public void initialiseSynchronisedContactArray()
    {
        userMappings.clear();
    }

    public void addUserMapping(SynchronisedContact synchronisedContact)
    {
        userMappings.add(synchronisedContact);
    }

    /**
     * Replaces the list instead of appending to it, so this response then holds the caller's list
     * object and sees any later change made through it.
     */
    public void addUserMappings(ArrayList<SynchronisedContact> userMap)
    {
        userMappings = userMap;
    }

    public int getLinkedContacts()
    {
        return linkedContacts;
    }

    /**
     * Counts the entries now in the list, whatever numberContacts or matchedContacts say.
     */
    public int getHotshotsContacts()
    {
        return userMappings.size();
    }

    public int getMatchedContacts()
    {
        return matchedContacts;
    }

    /**
     * Like every index accessor here, it goes straight to the list, so an index outside 0 to size
     * minus 1 throws IndexOutOfBoundsException.
     */
    public String getMobileNumber(int index)
    {
        return userMappings.get(index).getMobileNumber();
    }

    public String getName(int index)
    {
        return userMappings.get(index).getName();
    }

    public int getNumberContacts()
    {
        return numberContacts;
    }

    public int getStatus(int index)
    {
        return userMappings.get(index).getStatus();
    }

    public int getUnmatchedContacts()
    {
        return unmatchedContacts;
    }

    public int getUserId(int index)
    {
        return userMappings.get(index).getUserId();
    }

    public SynchronisedContact getUserMapping(int index)
    {
        return userMappings.get(index);
    }

    public ArrayList<SynchronisedContact> getUserMappings()
    {
        return userMappings;
    }

    public void setLinkedContacts(int linkedContacts)
    {
        this.linkedContacts = linkedContacts;
    }

    public void setMatchedContacts(int matchedContacts)
    {
        this.matchedContacts = matchedContacts;
    }

    public void setMobileNumber(int index, String mobileNumber)
    {
        userMappings.get(index).setMobileNumber(mobileNumber);
    }

    public void setName(int index, String name)
    {
        userMappings.get(index).setName(name);
    }

    public void setNumberContacts(int numberContacts)
    {
        this.numberContacts = numberContacts;
    }

    public void setStatus(int index, int status)
    {
        userMappings.get(index).setStatus(status);
    }

    public void setUnmatchedContacts(int unmatchedContacts)
    {
        this.unmatchedContacts = unmatchedContacts;
    }

    public void setUserId(int index, int userId)
    {
        userMappings.get(index).setUserId(userId);
    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append("Number of contacts : ");
        result.append(String.valueOf(numberContacts));
        result.append("\nMatched contacts : ");
        result.append(String.valueOf(matchedContacts));
        result.append("\nLinked Contacts : ");
        result.append(linkedContacts);
        result.append("\nUnmatched Contacts : ");
        result.append(unmatchedContacts);
        result.append("\nContact Data:\n");
        if (userMappings.size() > 0)
        {
            for (int i = 0; i < userMappings.size(); i++)
            {
                result.append(userMappings.get(i).toString().concat("\n"));
            }
        }
        return result.toString();
    }

    /**
     * Relies on SynchronisedContact.compareTo, so the order is by the surname split from each
     * name, then by first name, case-sensitively; a pair whose comparison throws counts as equal.
     */
    public void sortUserMappings()
    {
        Collections.sort(userMappings);
    }
}
