/*
 * Represents one synced contact and orders contacts by a surname and first name split from its
 * single name field. compareTo builds that split lazily on both objects it touches and caches it
 * behind a flag. It then compares surnames first and first names second, and toString prints the
 * split parts with the mobile number.
 */
package com.valmebex.hotshots.http.models;

public class SynchronisedContact implements Comparable<SynchronisedContact>
{
    /**
     * Set once the name has been split; after that, setName does not refresh the faux fields, so
     * sorting uses the name held at the first comparison.
     */
    private boolean                blnFauxCreated = false;
    private final String           TAG            = getClass().getSimpleName();
    private String                 fauxFirstName;
    private String                 fauxSurname;
    private String                 mobileNumber;
    private String                 name;
    private int                    status;
    private int                    userId;

    public SynchronisedContact()
    {
        init();
    }

    public SynchronisedContact(String mobileNumber, int userId)
    {
        this.mobileNumber = mobileNumber;
        this.userId = userId;
        status = 0;
        name = "";
    }

    /**
     * Splits at the last space: "Anna Maria Smith" gives surname "Smith" and first name "Anna
     * Maria", while "Cher" gives an empty surname and "Cher" as the first name. A null name throws
     * NullPointerException here.
     */
    private void setFauxFirstAndSurname()
    {
        int lastSpacePos = name.lastIndexOf(" ");
        if (lastSpacePos != -1)
        {
            fauxSurname = name.substring(lastSpacePos, name.length()).trim();
            fauxFirstName = name.substring(0, lastSpacePos).trim();
        }
        else
        {
            fauxSurname = "";
            fauxFirstName = name;
        }
    }

    @Override
    public int compareTo(SynchronisedContact anotherSyncContact)
    {
        int diff = 0;
        try
        {
            if (!blnFauxCreated)
            {
                setFauxFirstAndSurname();
                blnFauxCreated = true;
            }
            if (!anotherSyncContact.blnFauxCreated)
            {
                anotherSyncContact.setFauxFirstAndSurname();
                anotherSyncContact.blnFauxCreated = true;
            }

            if (fauxSurname == null)
            {
                fauxSurname = "";
            }
            if (anotherSyncContact.fauxSurname == null)
            {
                anotherSyncContact.fauxSurname = "";
            }
            if (fauxFirstName == null)
            {
                fauxFirstName = "";
            }
            if (anotherSyncContact.fauxFirstName == null)
            {
                anotherSyncContact.fauxFirstName = "";
            }
            // first surname          
            diff = fauxSurname.trim().compareTo(anotherSyncContact.fauxSurname.trim());
            // Ties on surname fall back to first name. String.compareTo is case-sensitive, so
            // "Brown" sorts before "adams" because uppercase letters have lower code values.
            if (diff == 0)
            {
                diff = fauxFirstName.trim().compareTo(anotherSyncContact.fauxFirstName.trim());
            }
        }
        catch (Exception e)
        {
            // just return 0
        }
        // Any exception, such as one from a null name or a null argument, is swallowed before diff
        // changes, so that pair is reported as equal.
        return diff;
    }

    public String getFauxFirstName()
    {
        return fauxFirstName;
    }

    public String getFauxSurname()
    {
        return fauxSurname;
    }

    public String getMobileNumber()
    {
        return mobileNumber;
    }

    public String getName()
    {
        return name;
    }

    public int getStatus()
    {
        return status;
    }

    public int getUserId()
    {
        return userId;
    }

    @Override
    public int hashCode()
    {
        // Both name and mobileNumber must be non-null here. The two-argument constructor sets name
        // to "" but keeps mobileNumber exactly as passed.
        return name.hashCode() * 31 + mobileNumber.hashCode() * 37;
    }

    public void init()
    {
        mobileNumber = "";
        userId = 0;
        status = 0;
        name = "";
    }

    public void setMobileNumber(String mobileNumber)
    {
        this.mobileNumber = mobileNumber;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    @Override
    public String toString()
    {
        // fauxFirstName and fauxSurname stay null until this contact has been compared, so an
        // unsorted contact prints "null null" before its number.
        return "SynchContact: " + fauxFirstName + " " + fauxSurname + " " + mobileNumber;
    }
}
