// Stand-in for Crosswalk's annotation, which no registry here serves: marks the methods a web view's bridge exposes to the page.
package org.xwalk.core;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
