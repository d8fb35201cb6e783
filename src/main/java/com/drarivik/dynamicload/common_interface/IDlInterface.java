/*
 * Joins the registration and initialization contracts into one type without adding members.
 */
package com.drarivik.dynamicload.common_interface;

public interface IDlInterface extends IRegisterCommonInterface, IInit {

}
