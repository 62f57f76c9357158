/*
 * Holds a currency's name, ISO code and symbol, all fixed at construction. Only the id can change
 * later, through setId.
 */
package com.drabevik.expensemanager.currency.data;

/**
 * Currency with its ISO 4217 code. The id stays -1 unless it comes from the four-argument
 * constructor or setId.
 */
public class CurrencyInfo {

    private long mId = -1;
    private String mName = "";
    private String mCode = "";
    private String mSymbol = "";

    public CurrencyInfo(String name, String code, String symbol) {
        mName = name;
        mCode = code;
        mSymbol = symbol;
    }

    public CurrencyInfo(long id, String name, String code, String symbol) {
        this(name, code, symbol);
        mId = id;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public String getName()   { return mName; }
    public String getCode()   { return mCode; }
    public String getSymbol() { return mSymbol; }

    @Override
    public String toString() {
        // For name Euro, code EUR and symbol € this gives "Euro (EUR, €)". A null field prints as
        // the text null.
        return String.format("%s (%s, %s)", mName, mCode, mSymbol);
    }
}
