// Stands in for Firestore's pipeline Expression: a constant evaluates to its value on any document.
package com.google.firebase.firestore.pipeline

import com.google.firebase.firestore.model.MutableDocument

interface Expression {
    class Constant(val value: Any?) : Expression {
        companion object {
            fun evaluate(constant: Constant, document: MutableDocument) = constant.value
        }
    }
}
