/*
 * Holds one receipt's added and invoice dates as strings, plus its name and reseller. Its point
 * and item totals start at 0 and are filled in separately through their setters.
 */
package com.zalrerio.madcat.model;

public class Receipt {

    private String added_date;
    private String invoice_date;
    private String name;
    private String reseller;
    private int total_points = 0;
    private int total_items = 0;

    public Receipt(String added_date, String invoice_date, String name, String reseller) {

        this.added_date = added_date;
        this.invoice_date = invoice_date;
        this.name = name;

        // A null reseller is stored as "N/A", so a freshly built receipt never reports a null
        // reseller; setReseller does no such substitution and can store null.
        if(reseller == null){
            this.reseller = "N/A";
        }else{
            this.reseller = reseller;
        }

    }

    public String getAddedDate() {
        return added_date;
    }

    public void setAddedDate(String added_date) {
        this.added_date = added_date;
    }

    public String getInvoiceDate() {
        return invoice_date;
    }

    public void setInvoiceDate(String invoice_date) {
        this.invoice_date = invoice_date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReseller() {
        return reseller;
    }

    public void setReseller(String reseller) {
        this.reseller = reseller;
    }

    public void setTotalPoints(int total_points) {this.total_points = total_points;}

    public int getTotalPoints() {return total_points;}

    public void setTotalItems(int total_items) {this.total_items = total_items;}

    public int getTotalItems() {return total_items;}

}
