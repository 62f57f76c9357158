/*
 * Models one shared-expense event as a name, a completion flag, an id, a list of people and a list
 * of split expenses. The two lists are created on the first add, so they stay null until something
 * is added, and getPersons returns null until then. Parcelling carries only the id, so an instance
 * rebuilt from a Parcel has no name, people or expenses. Person, SplitExpense and the two list
 * wrappers are inner classes, so they are created through an outer instance, as in reckoning.new
 * Person().
 */
package com.drabevik.expensemanager.shortreckoning.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ShortReckoning implements Parcelable {
    public static final String NAME = "ShortReckoning";
    private String mEventName;
    private PersonsList mPersons;
    private SplitExpensesList mExpenses;
    private boolean mIsComplete;
    private long mId;

    public ShortReckoning() {

    }

    /**
     * Reads only the id, matching writeToParcel; any field added to one side must be read here in
     * the same order it is written there.
     */
    public ShortReckoning(Parcel in) {
        mId = in.readLong();
    }

    /**
     * Both createFromParcel variants ignore the class loader and build the object the same way.
     */
    public static final Parcelable.Creator<ShortReckoning> CREATOR
            = new Parcelable.ClassLoaderCreator<ShortReckoning>() {
        @Override
        public ShortReckoning createFromParcel(Parcel in) {
            return new ShortReckoning(in);
        }

        @Override
        public ShortReckoning createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ShortReckoning(parcel);
        }

        @Override
        public ShortReckoning[] newArray(int size) {
            return new ShortReckoning[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mId);
    }

    public void setId(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }


    public String getEventName() {
        return mEventName;
    }

    public void setEventName(String eventName) {
        mEventName = eventName;
    }


    public boolean isComplete() {
        return mIsComplete;
    }

    public void setCompleted(boolean isComplete) {
        mIsComplete = isComplete;
    }

    /**
     * A null person is ignored, so it never creates an empty list; duplicates are kept.
     */
    public void addPerson(Person person) {
        if (null != person) {
            if (null == mPersons) {
                mPersons = new PersonsList();
            }
            mPersons.add(person);

        }
    }

    /**
     * A null or empty list is ignored, so mPersons is not created for nothing; otherwise all
     * entries are appended in their order.
     */
    public void addPersons(List<Person> personList) {
        if (null != personList && personList.size() != 0) {
            if (null == mPersons) {
                mPersons = new PersonsList();
            }
            mPersons.addPersons(personList);

        }
    }

    public void addSplitExpense(SplitExpense splitExpense) {
        if (null != splitExpense) {
            if (null == mExpenses) {
                mExpenses = new SplitExpensesList();
            }
            mExpenses.add(splitExpense);

        }
    }

    /**
     * Get the JSON representation of the persons.
     */
    public String getPersonsJSON() {
        return "";
    }

    /**
     * Get the JSON representation of the split expenses.
     */
    public String getSplitExpensesJSON() {
        return "";
    }

    /**
     * returns the persons, or null if none were added.
     */
    public List<Person> getPersons() {
        // Returns the internal list itself rather than a copy, so removing from the result changes
        // this reckoning, which ShortReckoningActivity.onRemovePerson relies on.
        return (mPersons != null) ? mPersons.persons : null;
    }


    /**
     * The id starts at -1 until the caller assigns one; Person does not override equals, so list
     * removal matches by identity.
     */
    public class Person {
        public long id = -1;
        public String name;
        public String mobile;
        public String email;
    }

    /**
     * The payer is one Person, and paidForPersons lists those sharing the amount, which defaults
     * to 0.
     */
    public class SplitExpense {
        public long id = -1;
        public Person whoPaidPerson;
        public List<Person> paidForPersons;
        public double amount = 0;
    }


    public class PersonsList {
        private List<Person> persons;

        public PersonsList() {
            persons = new ArrayList<>();
        }

        public void add(Person person) {
            persons.add(person);
        }

        public void addPersons(List<Person> personList) {
            persons.addAll(personList);
        }
    }

    public class SplitExpensesList {
        private List<SplitExpense> expenses;

        public SplitExpensesList() {
            expenses = new ArrayList<>();
        }

        public void add(SplitExpense expense) {
            expenses.add(expense);
        }

        /**
         * Appends all given expenses in order; a null list is not guarded here.
         */
        public void addExpenses(List<SplitExpense> expenseList) {
            expenses.addAll(expenseList);
        }

    }

}
