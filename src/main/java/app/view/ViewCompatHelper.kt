package app.view

import java.lang.reflect.Field

object ViewCompatHelper {
    var cachedField: Field? = null
}
