// Stands in for Firestore's BundleReader: a bundle's documents by path.
package com.google.firebase.firestore.bundle

class BundleReader(val documents: Map<String, Any?>)
