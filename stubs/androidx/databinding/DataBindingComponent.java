// Stand-in for androidx.databinding:databinding-runtime (not served by any registry here): the
// per-app component interface that the data-binding compiler generates. This app's layouts use no
// binding adapters that need one, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
