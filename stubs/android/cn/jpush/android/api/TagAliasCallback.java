// Stand-in for the JPush push service's client (cn.jpush.android.api): the service can't be had here.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
