package com.welravel.android.shared.accountmanager.library.centralservices;

import java.util.ArrayList;
import java.util.List;

/**
 * Sky Account is an abstracted structure that encapsulates all the relevant user information.
 */
public class SkyAccount {

    /**
     * oAuthToken - stores the oAuth Token of the current account
     */
    private String oAuthToken;

    /**
     * id is an instance of {@link com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount.CentralServiceID} to store the private class
     * info
     */
    private CentralServiceID id;

    /**
     * entitlement is an instance of {@link com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount.Entitlement} to store the private
     * class info
     */
    private Entitlement entitlement;

    /**
     * details is an instance of {@link com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount.Details} to store the private class
     * info
     */
    private Details details;

    /**
     * Constructor method for {@link com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount}
     *
     * @param oAtoken          @see {@link com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount#oAuthToken}
     * @param partyID          Party ID of the current Account
     * @param bouquet          Categorised bouquet of the current Account
     * @param subBouquet       Minor bouquet category the current Account
     * @param entitlements     List of entitlements available to current Account
     * @param userName__mailId UserName aka, emailId of current Account
     */
    public SkyAccount(String oAtoken, String partyID, String bouquet, String subBouquet, List<String> entitlements, String userName__mailId) {
        oAuthToken = oAtoken;
        id = new CentralServiceID(this, partyID);
        // The list comes before bouquet and sub-bouquet here, unlike in the SkyAccount
        // constructor.
        entitlement = new Entitlement(this, entitlements, bouquet, subBouquet);
        details = new Details(this, new Contact(this, userName__mailId));
    }

    public String getOAuthToken() {
        return oAuthToken;
    }

    public String getPartyId() {
        // The constructor always sets id, but an instance parsed from the profile response by
        // CentralServiceInterface can have it null.
        return (id != null) ? id.partyid : null;
    }

    public String getBouquet() {
        return (entitlement != null) ? entitlement.bouquet : null;
    }

    public List<String> getEntitlements() {
        // With no entitlement, a new empty list is returned on each call and writes to it are
        // lost. Otherwise the stored list itself comes back, and changes to it alter equals and
        // hashCode.
        return (entitlement != null) ? entitlement.entitlements : new ArrayList<String>();
    }

    public String getSubBouquet() {
        return (entitlement != null) ? entitlement.subBouquet : null;
    }

    public String getEmail() {

        // A profile response without the details or contact section gives null, like the getters
        // above.
        return (details != null && details.contact != null) ? details.contact.email : null;
    }

    public void setOAuthToken(String OAuthToken) {
        oAuthToken = OAuthToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SkyAccount account = (SkyAccount) o;

        // All four parts are compared, the token included, so the same account with a different
        // token is unequal. setOAuthToken therefore changes equals and hashCode, so do not call it
        // on an instance held as a hash key.
        if (details != null ? !details.equals(account.details) : account.details != null)
            return false;
        if (entitlement != null ? !entitlement.equals(account.entitlement) : account.entitlement != null)
            return false;
        if (id != null ? !id.equals(account.id) : account.id != null) return false;
        if (oAuthToken != null ? !oAuthToken.equals(account.oAuthToken) : account.oAuthToken != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // With every part null the hash is 0. With only the token set it equals the token's own
        // hash, since 31 × 0 stays 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (entitlement != null ? entitlement.hashCode() : 0);
        result = 31 * result + (details != null ? details.hashCode() : 0);
        result = 31 * result + (oAuthToken != null ? oAuthToken.hashCode() : 0);
        return result;
    }

    /**
     * Inner class that holds the Party ID of the {@link SkyAccount}
     */
    static class CentralServiceID {

        /**
         * account - SkyAccount of the current class object
         *
         * @see {@link com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount}
         */
        final SkyAccount account;

        /**
         * Party ID of the {@link SkyAccount}
         */
        String partyid;

        /**
         * Constructor for {@link CentralServiceID} inner class
         *
         * @param acc     SkyAccount from which the object was instantiated
         * @param partyid Party ID value
         */
        CentralServiceID(SkyAccount acc, String partyid) {
            // The back reference to the owning account is left out of equals and hashCode;
            // comparing it would call SkyAccount.equals again and recurse without end.
            account = acc;
            this.partyid = partyid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CentralServiceID that = (CentralServiceID) o;

            // True when both party IDs are null or both are equal strings.
            return !(partyid != null ? !partyid.equals(that.partyid) : that.partyid != null);

        }

        @Override
        public int hashCode() {
            return partyid != null ? partyid.hashCode() : 0;
        }
    }

    /**
     * Inner class that holds the bouquet information of the {@link SkyAccount}
     */
    static class Entitlement {

        /**
         * account - SkyAccount of the current class object
         *
         * @see {@link com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount}
         */
        final SkyAccount account;

        /**
         * bouquet holds the top bouquet level category data
         */
        String bouquet, /**
         * subBouquet holds the sub bouquet category data
         */
        subBouquet;

        /**
         * List of Entitlement Strings available to the {@link SkyAccount}
         */
        List<String> entitlements;

        /**
         * Constructor for {@link Entitlement} inner class
         *
         * @param a        SkyAccount from which the object was instantiated
         * @param ent      List of Entitlement Strings available to the {@link SkyAccount}
         * @param bouquet  top bouquet level category data
         * @param sBouquet sub bouquet category data
         */
        Entitlement(SkyAccount a, List ent, String bouquet, String sBouquet) {
            account = a;
            // The caller's list is kept without copying, so later changes by the caller show
            // through this account.
            entitlements = ent;
            this.bouquet = bouquet;
            subBouquet = sBouquet;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Entitlement that = (Entitlement) o;

            // Equal only when bouquet, sub-bouquet and entitlement list all match. List.equals is
            // order-sensitive, so the same entitlements in another order are unequal.
            return !(bouquet != null ? !bouquet.equals(that.bouquet) : that.bouquet != null)
                    && !(entitlements != null ? !entitlements.equals(that.entitlements) : that.entitlements != null)
                    && !(subBouquet != null ? !subBouquet.equals(that.subBouquet) : that.subBouquet != null);

        }

        @Override
        public int hashCode() {
            int result = entitlements != null ? entitlements.hashCode() : 0;
            result = 31 * result + (bouquet != null ? bouquet.hashCode() : 0);
            result = 31 * result + (subBouquet != null ? subBouquet.hashCode() : 0);
            return result;
        }
    }

    /**
     * Inner class that holds the EmailId of the {@link SkyAccount}
     */
    static class Details {

        /**
         * account - SkyAccount of the current class object
         *
         * @see {@link com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount}
         */
        final SkyAccount account;

        /**
         * contact is an inner instance of the Account Contact
         *
         * @see {@link com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount.Contact}
         */
        Contact contact;

        /**
         * Constructor for {@link Details} inner Class
         *
         * @param a SkyAccount from which the object was instantiated
         * @param c Contact instance which holds the emailId String
         *
         * @see {@link com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount.Contact}
         */
        Details(SkyAccount a, Contact c) {
            account = a;
            contact = c;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Details details = (Details) o;

            // Depends only on the contact, so two Details are equal exactly when their email
            // strings match.
            return !(contact != null ? !contact.equals(details.contact) : details.contact != null);

        }

        @Override
        public int hashCode() {
            return contact != null ? contact.hashCode() : 0;
        }

    }

    /**
     * Inner class that holds the EmailId of the {@link SkyAccount}
     */
    static class Contact {


        /**
         * account - SkyAccount of the current class object
         *
         * @see {@link com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount}
         */
        final SkyAccount account;

        /**
         * email Id is a String that holds the emailId of {@link SkyAccount}
         */
        String email;

        /**
         * Constructor for {@link com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount.Contact} inner class
         *
         * @param a  Skyaccount of the class objec
         * @param id String that holds the emailId
         */
        Contact(SkyAccount a, String id) {
            account = a;
            email = id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Contact contact = (Contact) o;

            return !(email != null ? !email.equals(contact.email) : contact.email != null);

        }

        @Override
        public int hashCode() {
            return email != null ? email.hashCode() : 0;
        }
    }
}
