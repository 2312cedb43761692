/*
 * An empty class with no fields or methods, and it does not extend JSONObject.
 */
package com.synolix.lfy.action;

public class IsShowProductPresentationJson {

}
