package com.brasadex.utils.MyView.filter;

/**
 * Implemented by filter views that open and close as a menu.
 */
public interface ViewBaseAction {

	/** show the menu */
	void showMenu();

	/** hide the menu */
	void hideMenu();

}
