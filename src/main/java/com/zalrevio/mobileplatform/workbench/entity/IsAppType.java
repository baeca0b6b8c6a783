package com.zalrevio.mobileplatform.workbench.entity;

/**
 * is_app of an app, by ordinal: 0 a message-only app (no entry of its own), 1 an app with an
 * entry page.
 */
public enum IsAppType {
	MSG,
	APP
}
