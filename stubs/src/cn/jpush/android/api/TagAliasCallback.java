/*
 * Stand-in for JPush's alias callback: told the result code (0 for success), the alias and the
 * tags of a setAlias call.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
