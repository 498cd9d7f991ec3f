/*
 * Models a bank lookup response: the "bank" array holds sections, each with a "section" label and
 * a "child" array of branches carrying id, name and IFSC code. Gson maps the JSON keys to the
 * public fields. A caller walks the three levels through getBanks, then getBranches, then each
 * branch's getters.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BankList implements JsonModel {

    @SerializedName("bank")
    public ArrayList<BankSection> banks;

    public ArrayList<BankSection> getBanks() {
        return banks;
    }

    /**
     * Static nested, so a section can be created without a BankList; its BankBranch children are
     * non-static inner classes bound to one section.
     */
    public static class BankSection implements JsonModel {

        @SerializedName("section")
        public String section;

        @SerializedName("child")
        public ArrayList<BankBranch> branches;

        /**
         * Stores the given list reference itself, not a copy, so later changes to that list show
         * through getBranches.
         */
        public BankSection(String section, ArrayList<BankBranch> branches) {
            this.section = section;
            this.branches = branches;
        }

        public int compare(BankSection bankSection) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compare((BankSection) o);
        }

        public ArrayList<BankBranch> getBranches() {
            return branches;
        }

        public String getSection() {
            return section;
        }

        public class BankBranch implements JsonModel {

            @SerializedName("id")
            public String branchId;

            @SerializedName("name")
            public String name;

            @SerializedName("ifsc_code")
            public String ifscCode;

            public int compare(BankBranch bankBranch) {
                return 0;
            }

            @Override
            public int compareTo(Object o) {
                return compare((BankBranch) o);
            }

            public String getIfscCode() {
                return ifscCode;
            }

            public String getBranchId() {
                return branchId;
            }

            public String getName() {
                return name;
            }
        }
    }

    public int compare(BankList bankList) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        // Casts the argument to BankList, so any other type throws ClassCastException; compare
        // then returns 0 for any argument.
        return compare((BankList) o);
    }
}
