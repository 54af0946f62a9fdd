// Stands in for the Zoho messenger library's PEXLibrary, the base class of ZohoService (no member of it is called here).
package com.zoho.messenger.api;

public class PEXLibrary {
}
