// Stand-in for the sign-in service's session failure; the sign-in service is not rebuilt.
package com.erad.pacs.modules.gwt.exception.usermanager;

public class SessionException extends Exception {
}
