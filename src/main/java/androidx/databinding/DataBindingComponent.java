package androidx.databinding;

/**
 * Written by hand in place of the data-binding generator's output: the component that binding
 * adapters would be reached through. This library's layouts use none.
 */
public interface DataBindingComponent {
}
