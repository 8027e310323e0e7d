/*
 * Holds one phone contact and orders contacts by a surname and a first name split from the full
 * name. compareTo splits each side's name on first use through setFauxFirstAndSurname, compares
 * the trimmed surnames and falls back to the trimmed first names on a tie, so sorting a list of
 * these objects gives surname order. The split parts are cached in the object, and compareTo also
 * writes to the other contact it is given.
 */
package com.valmebex.hotshots.models;

public class Contacts implements Comparable<Contacts> {
    private String name;
    private String phone;
    private int status;
    private int _ID;
    private String fauxFirstName;
    private String fauxSurname;
    /**
     * Set once compareTo has split the name; after that the cached parts are reused, so a later
     * setName is not seen by compareTo unless setFauxFirstAndSurname is called again.
     */
    private boolean blnFauxCreated = false;
    private SortOrder sort = null;
    private final String TAG = this.getClass().getSimpleName();

    /**
     * SortOrder levels.
     **/
    public enum SortOrder {
        SURNAME_ASCENDING,
        SURNAME_DESCENDING,
        FIRST_NAME_ASCENDING,
        FIRST_NAME_DESCENDING
    }

    /**
     * @param contact the Contacts object to compare to
     * @return the difference (positive, zero or negative)
     */
    @Override
    public int compareTo(Contacts contact) {
        int diff = 0;
        // Surname sorts fall back to the first name when the surnames are equal
        boolean formattedNameCompared = false;
        try {
            // Both contacts' names are split here, whichever compareTo runs first.
            if (!blnFauxCreated) {
                setFauxFirstAndSurname();
                blnFauxCreated = true;
            }
            if (!contact.blnFauxCreated) {
                contact.setFauxFirstAndSurname();
                contact.blnFauxCreated = true;
            }
            // Always sort by surname, ascending
            sort = SortOrder.SURNAME_ASCENDING;

            if (sort.equals(SortOrder.SURNAME_ASCENDING)) {
                if (fauxSurname == null)
                    fauxSurname = "";
                if (contact.fauxSurname == null)
                    contact.fauxSurname = "";
                // Plain String.compareTo, so the order is case-sensitive by character code: "Lee"
                // sorts before "lee" and "Zhu" before "adams".
                diff = fauxSurname.trim().compareTo(contact.fauxSurname.trim());
                formattedNameCompared = true;
            } else if (sort.equals(SortOrder.SURNAME_DESCENDING)) {
                diff = -(this.fauxSurname.compareTo(contact.fauxSurname));
                formattedNameCompared = true;
            } else if (sort.equals(SortOrder.FIRST_NAME_ASCENDING)) {
                diff = this.fauxFirstName.compareTo(contact.fauxFirstName);
            } else if (sort.equals(SortOrder.FIRST_NAME_DESCENDING)) {
                diff = -(this.fauxFirstName.compareTo(contact.fauxFirstName));
            }

            if (formattedNameCompared == true) {
                if (this.fauxFirstName == null)
                    this.fauxFirstName = "";
                if (contact.fauxFirstName == null)
                    contact.fauxFirstName = "";
                // Example: "Ann Lee" against "Bob Lee" gives equal surnames, so the result becomes
                // "Ann".compareTo("Bob"), which is -1.
                if (diff == 0) {
                    diff = this.fauxFirstName.trim().compareTo(contact.fauxFirstName.trim());
                }
            }
        } catch (Exception e) {
        }

        // Any exception in the steps above, such as a null name in either contact, is swallowed
        // and the value reached so far is returned, which is 0 when the failure happens during the
        // split.
        return diff;
    }

    public String getFauxFirstName() {
        return fauxFirstName;
    }

    public String getFauxSurname() {
        return fauxSurname;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public int get_ID() {
        return _ID;
    }

    public void setFauxFirstAndSurname() {
        // Splits at the last space: "Mary Ann Smith" gives surname "Smith" and first name "Mary
        // Ann", while a name without a space, such as "Cher", gives an empty surname and the whole
        // name as first name. A null name throws NullPointerException.
        int intSpaceIndex = name.lastIndexOf(" ");
        if (intSpaceIndex != -1) {
            fauxSurname = name.substring(intSpaceIndex, name.length()).trim();
            fauxFirstName = name.substring(0, intSpaceIndex).trim();
        } else {
            fauxSurname = "";
            fauxFirstName = name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void set_ID(int _ID) {
        this._ID = _ID;
    }

    /**
     * Shows the split names, which stay null until the name has been split.
     */
    public String toString() {
        return "Contacts: " + fauxFirstName + " " + fauxSurname + " " + phone;
    }
}
