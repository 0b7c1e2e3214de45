/*
 * Holds a list of strings, a string-to-string map, five strings and an int; e starts as "Share",
 * the other strings start empty and the int starts at 0. Because it implements Parcelable,
 * writeToParcel and the private Parcel constructor reached through CREATOR must handle the fields
 * in exactly the same order.
 */
package io.branch.referral.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class a implements Parcelable {
    private final ArrayList<String> d = new ArrayList<>();
    private String e = "Share";
    private final HashMap<String, String> i = new HashMap<>();
    private String f = "";
    private String g = "";
    private int h = 0;
    private String j = "";
    private String k = "";

    /**
     * Adds the value for key, or replaces an existing one, and returns this object so calls can be
     * chained.
     */
    public a a(String key, String value) {
        i.put(key, value);
        return this;
    }

    public String c() {
        return f;
    }

    public String d() {
        return k;
    }

    public String e() {
        return j;
    }

    /**
     * Returns the live map rather than a copy, so changes the caller makes appear in later writes
     * to a Parcel.
     */
    public HashMap<String, String> f() {
        return i;
    }

    public String g() {
        return e;
    }

    public int h() {
        return h;
    }

    public String i() {
        return g;
    }

    public ArrayList<String> j() {
        return d;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is e, f, g, j, k, h, the list, then the map size followed by each key
        // and value; the constructor reads them back in the same order.
        out.writeString(e);
        out.writeString(f);
        out.writeString(g);
        out.writeString(j);
        out.writeString(k);
        out.writeInt(h);
        out.writeSerializable(d);

        out.writeInt(i.size());
        for (Map.Entry<String, String> entry : i.entrySet()) {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue());
        }
    }

    private a(Parcel in) {
        e = in.readString();
        f = in.readString();
        g = in.readString();
        j = in.readString();
        k = in.readString();
        h = in.readInt();
        ArrayList tagSet = (ArrayList) in.readSerializable();
        d.addAll(tagSet);

        // Reads back as many pairs as the size written, one key and then one value per pass.
        int lsize = in.readInt();
        for(int index = 0; index < lsize; index++) {
            i.put(in.readString(), in.readString());
        }
    }

    public static final Creator CREATOR = new Creator() {
        public a createFromParcel(Parcel in) {
            return new a(in);
        }

        public a[] newArray(int size) {
            return new a[size];
        }
    };

    public a() {

    }
}
