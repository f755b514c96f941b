/*
 * Holds two groups of boolean flags: six for SDK steps (inited, logined, logouted, payed,
 * submitted, switched login) and twelve for the activity callbacks registered in
 * SimpleDefaultSDK.init. Apart from the constructor, the class has only plain getters and setters
 * with no locking. A flag is therefore simply the last value written by whichever thread called
 * its setter.
 */
package com.mirorix.sj.pluginimpl;

/**
 * Plain flag holder shared between SimpleDefaultSDK and DrameviaTestLog. Every flag starts false and
 * the shown code only ever sets flags to true, so each one means the matching call has happened at
 * least once since the bean was created.
 */
public class Testbean {

	/**
	 * Set at the end of SimpleDefaultSDK.init; login refuses to run while this is false.
	 */
	private boolean	isInited					= false;
	/**
	 * Set when the login dialog is shown; pay refuses to run while this is false.
	 */
	private boolean	isLogined					= false;
	private boolean	isLogouted					= false;
	private boolean	isPayed						= false;
	private boolean	issubed						= false;
	private boolean	isswitchLogined				= false;

	private boolean	onActivityResult			= false;
	/**
	 * Set by init itself, not by the activity callback for onCreate, which does nothing.
	 */
	private boolean	onCreate					= false;
	private boolean	onStart						= false;
	private boolean	onPause						= false;
	private boolean	onResume					= false;
	private boolean	onNewIntent					= false;
	private boolean	onStop						= false;
	private boolean	onDestroy					= false;
	private boolean	onRestart					= false;
	private boolean	onBackPressed				= false;
	private boolean	onConfigurationChanged		= false;
	private boolean	onRequestPermissionResult	= false;

	/**
	 * Every flag gets its false starting value from the field initializers, so the constructor has
	 * nothing to do.
	 */
	public Testbean() {

	}

	public boolean isInited() {
		return isInited;
	}

	public boolean isIssubed() {
		return issubed;
	}

	public boolean isIsswitchLogined() {
		return isswitchLogined;
	}

	public boolean isLogined() {
		return isLogined;
	}

	public boolean isLogouted() {
		return isLogouted;
	}

	public boolean isOnActivityResult() {
		return onActivityResult;
	}

	public boolean isOnBackPressed() {
		return onBackPressed;
	}

	public boolean isOnConfigurationChanged() {
		return onConfigurationChanged;
	}

	public boolean isOnCreate() {
		return onCreate;
	}

	public boolean isOnDestroy() {
		return onDestroy;
	}

	public boolean isOnNewIntent() {
		return onNewIntent;
	}

	public boolean isOnPause() {
		return onPause;
	}

	public boolean isOnRequestPermissionResult() {
		return onRequestPermissionResult;
	}

	public boolean isOnRestart() {
		return onRestart;
	}

	public boolean isOnResume() {
		return onResume;
	}

	public boolean isOnStart() {
		return onStart;
	}

	public boolean isOnStop() {
		return onStop;
	}

	public boolean isPayed() {
		return isPayed;
	}

	public void setInited(boolean isInited) {
		this.isInited = isInited;
	}

	public void setIssubed(boolean issubed) {
		this.issubed = issubed;
	}

	/**
	 * Set before the logout and login calls that switching performs.
	 */
	public void setIsswitchLogined(boolean isswitchLogined) {
		this.isswitchLogined = isswitchLogined;
	}

	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}

	public void setLogouted(boolean isLogouted) {
		this.isLogouted = isLogouted;
	}

	public void setOnActivityResult(boolean onActivityResult) {
		this.onActivityResult = onActivityResult;
	}

	public void setOnBackPressed(boolean onBackPressed) {
		this.onBackPressed = onBackPressed;
	}

	public void setOnConfigurationChanged(boolean onConfigurationChanged) {
		this.onConfigurationChanged = onConfigurationChanged;
	}

	public void setOnCreate(boolean onCreate) {
		this.onCreate = onCreate;
	}

	public void setOnDestroy(boolean onDestroy) {
		this.onDestroy = onDestroy;
	}

	public void setOnNewIntent(boolean onNewIntent) {
		this.onNewIntent = onNewIntent;
	}

	public void setOnPause(boolean onPause) {
		this.onPause = onPause;
	}

	public void setOnRequestPermissionResult(boolean onRequestPermissionResult) {
		this.onRequestPermissionResult = onRequestPermissionResult;
	}

	public void setOnRestart(boolean onRestart) {
		this.onRestart = onRestart;
	}

	public void setOnResume(boolean onResume) {
		this.onResume = onResume;
	}

	public void setOnStart(boolean onStart) {
		this.onStart = onStart;
	}

	public void setOnStop(boolean onStop) {
		this.onStop = onStop;
	}

	/**
	 * Set before the pay dialog is shown, so it stays true even after the user cancels the
	 * payment.
	 */
	public void setPayed(boolean isPayed) {
		this.isPayed = isPayed;
	}



}
