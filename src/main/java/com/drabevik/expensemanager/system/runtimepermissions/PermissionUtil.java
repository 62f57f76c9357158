package com.drabevik.expensemanager.system.runtimepermissions;

import android.content.pm.PackageManager;

public abstract class PermissionUtil
{
	public static boolean verifyPermissions(int[] grantResults)
	{
		// At least one result must be checked.
		if (grantResults.length < 1)
		{
			return false;
		}

		// Verify that each required permission has been granted, otherwise return false.
		for (int result : grantResults)
		{
			if (result != PackageManager.PERMISSION_GRANTED)
			{
				return false;
			}
		}

		// All required permissions have been granted, return true.
		return true;
	}
}
