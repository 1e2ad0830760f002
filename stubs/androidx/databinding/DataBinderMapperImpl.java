// Stand-in for the merged mapper that the data-binding compiler generates in the app module
// (androidx.databinding.DataBinderMapperImpl): it registers the app's own mapper, which brings in
// its dependencies.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.fenvaro.camera.core.DataBinderMapperImpl());
    }
}
