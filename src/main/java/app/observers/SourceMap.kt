package app.observers

import androidx.lifecycle.D_2
import androidx.lifecycle.E_2

class SourceMap : LinkedHashMap<D_2, E_2>()
