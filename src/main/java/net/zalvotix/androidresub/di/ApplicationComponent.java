/*
 * Dagger component interface that declares no modules and no provision methods.
 */
package net.zalvotix.androidresub.di;

import dagger.Component;

@Component
public interface ApplicationComponent {
}
