// Stand-in for a sign-in service session; the sign-in service is not rebuilt.
package com.erad.pacs.services.usermanager.client;

public class Session {
}
