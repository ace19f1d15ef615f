/*
 * Swaps screen fragments into the activity's fragmentLayoutMain container and remembers the class
 * name of the last one shown, which saveState writes out and the constructor reads back. A root
 * screen first pops the whole back stack and is not added to it. Any other screen is added under
 * its class name, so Back returns to the screen below it.
 */
package com.telteno.mobile.sync;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows the screens of the main activity in its content area. A root screen clears the back
 * stack; any other screen goes on top of it.
 */
final class FragmentNavigator {
	private static final String STATE_KEY = "FragmentNavigator.current";
	private String currentFragment;

	FragmentNavigator(Bundle savedInstanceState, FragmentActivity activity) throws NavigationException {
		// Fails at construction when the layout has no content container, since every later
		// replace targets that id.
		if (activity.findViewById(R.id.fragmentLayoutMain) == null) {
			throw new NavigationException("No fragment container in " + activity.getLocalClassName());
		}
		if (savedInstanceState != null) {
			currentFragment = savedInstanceState.getString(STATE_KEY);
		}
	}

	final void showFragment(String className, Bundle args, boolean isOnRoot, FragmentActivity activity)
			throws NavigationException {
		FragmentManager manager = activity.getSupportFragmentManager();
		if (isOnRoot && manager.getBackStackEntryCount() > 0) {
			manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		Fragment fragment;
		try {
			fragment = Fragment.instantiate(activity, className, args);
		} catch (Fragment.InstantiationException e) {
			throw new NavigationException("Cannot create " + className, e);
		}
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.fragmentLayoutMain, fragment, className);
		if (!isOnRoot) {
			transaction.addToBackStack(className);
		}
		// A commit made after the activity has saved its state goes through instead of throwing,
		// but that change may be lost when the state is restored.
		transaction.commitAllowingStateLoss();
		currentFragment = className;
	}

	final void navigateTo(String className, FragmentActivity activity) throws NavigationException {
		showFragment(className, null, true, activity);
	}

	final void saveState(Bundle outState) {
		outState.putString(STATE_KEY, currentFragment);
	}
}
