/*
 * Stands in for the androidx.databinding.DataBinderMapperImpl that the data binding build step
 * generates into an app: the root mapper DataBindingUtil asks, holding the app module's mapper
 * (and through it the mappers of the libraries it names).
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.bramevel.adidasheadphones.DataBinderMapperImpl");
    }
}
