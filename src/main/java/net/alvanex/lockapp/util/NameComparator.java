/*
 * Orders AppInfo items by label with String.compareTo, so uppercase letters sort before lowercase
 * ones.
 */
package net.alvanex.lockapp.util;

import net.alvanex.lockapp.appinfo.AppInfo;

import java.util.Comparator;

public class NameComparator implements Comparator<AppInfo>
{
	@Override
	public int compare(AppInfo lhs, AppInfo rhs) 
	{
		return lhs.label.compareTo(rhs.label);
	}

}
