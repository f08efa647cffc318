/*
 * Serializable holder of three string lists for transaction mode, money and time, so it can be
 * written out by Java serialization.
 */
package raltenex.yc.com.pingdingshanui;

import java.io.Serializable;
import java.util.ArrayList;

public class RecodeBean implements Serializable {
    private ArrayList<String> transaction_mode;
    private ArrayList<String> transaction_money;
    private ArrayList<String> transaction_time;

    /**
     * Getters hand back the stored list itself, so changes made through it alter this bean.
     */
    public ArrayList<String> getTransaction_mode() {
        return transaction_mode;
    }

    /**
     * Each list is set independently; nothing here keeps their lengths or order aligned.
     */
    public void setTransaction_mode(ArrayList<String> transaction_mode) {
        this.transaction_mode = transaction_mode;
    }

    public ArrayList<String> getTransaction_money() {
        return transaction_money;
    }

    public void setTransaction_money(ArrayList<String> transaction_money) {
        this.transaction_money = transaction_money;
    }

    public ArrayList<String> getTransaction_time() {
        return transaction_time;
    }

    public void setTransaction_time(ArrayList<String> transaction_time) {
        this.transaction_time = transaction_time;
    }
}
