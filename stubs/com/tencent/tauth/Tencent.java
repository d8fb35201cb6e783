// Stands in for the Tencent QQ connect SDK's com.tencent.tauth.Tencent (QQ sign-in): the app only
// declares fields of this type.
package com.tencent.tauth;

public class Tencent {
}
