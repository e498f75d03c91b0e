// Stand-in for material-dialogs' Theme (its served build needs support libraries no registry
// here serves).
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT, DARK
}
