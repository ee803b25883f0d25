// Stands in for Firestore's MutableDocument: the document an expression is evaluated against.
package com.google.firebase.firestore.model

class MutableDocument
