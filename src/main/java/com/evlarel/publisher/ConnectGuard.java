package com.evlarel.publisher;

/** Marker kept by {@link AppConnect#guard} once the SDK has been entered. */
class ConnectGuard {
}
