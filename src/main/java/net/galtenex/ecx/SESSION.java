/*
 * ActiveAndroid model mapped to the SESSION table, holding a user id and a session id and reached
 * through a shared, lazily created instance.
 */
package net.galtenex.ecx;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "SESSION")
public class SESSION extends Model {
    public static SESSION instance = null;

    /**
     * Creates a new empty instance on the first call only; nothing is loaded from the table here.
     */
    public static SESSION getInstance() {
        if (instance == null)
            instance = new SESSION();
        return instance;
    }

    @Column(name = "uid")
    public int uid;

    @Column(name = "sid")
    public String sid;
}
