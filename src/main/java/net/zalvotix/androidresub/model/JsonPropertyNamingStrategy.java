/*
 * Jackson naming strategy that rewrites JSON property names per model class. Field names lose a
 * leading "m" when an uppercase letter follows. Getter, setter and field names are then passed
 * through a NamingConverter. The converter is chosen by marker interfaces (subtypes of
 * OverrideNamingStrategy) that the declaring class or its superclasses implement. Converters live
 * in a static registry keyed by marker interface, guarded by a lock on the map for both writes and
 * lookups; two converters are registered when the class loads.
 */
package net.zalvotix.androidresub.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;

import java.util.HashMap;
import java.util.Map;

public final class JsonPropertyNamingStrategy extends PropertyNamingStrategy {

	/**
	 * Maps a default property name to the name used in JSON.
	 */
	public interface NamingConverter {
		@NonNull String convert(@NonNull final String propertyName);
	}

	/**
	 * Marker root: only interfaces extending this can be registered, and only classes implementing
	 * it are searched for a converter.
	 */
	public interface OverrideNamingStrategy {
	}

	public interface DefaultStrategy extends OverrideNamingStrategy {
	}

	public interface FirstCharUpperCaseStrategy extends OverrideNamingStrategy {
	}

	/**
	 * Uppercases just the first character, e.g. "userId" becomes "UserId"; empty input and names
	 * already starting with a non-lowercase character are returned unchanged.
	 */
	private static final NamingConverter FirstCharUpperCase = new NamingConverter() {
		@NonNull
		@Override
		public final String convert(@NonNull String propertyName) {
			if (TextUtils.isEmpty(propertyName)) {
				return propertyName;
			}

			char firstChar = propertyName.charAt(0);
			if (Character.isLowerCase(firstChar)) {
				char[] chars = propertyName.toCharArray();
				chars[0] = Character.toUpperCase(firstChar);

				return new String(chars);
			}

			return propertyName;
		}
	};

	/**
	 * Identity converter: a class marked with DefaultStrategy keeps Jackson's names as they are.
	 */
	private static final NamingConverter Default = new NamingConverter() {
		@NonNull
		@Override
		public final String convert(@NonNull String propertyName) {
			return propertyName;
		}
	};

	/**
	 * Keyed by the exact marker interface; registering the same interface again replaces its
	 * converter.
	 */
	private static final Map<Class<? extends OverrideNamingStrategy>, NamingConverter> NAMING_CONVERTERS =
			new HashMap<>();

	// register default naming converters
	static {
		registerNamingConverter(DefaultStrategy.class, Default);
		registerNamingConverter(FirstCharUpperCaseStrategy.class, FirstCharUpperCase);
	}

	/**
	 * Register custom naming converter by providing {@link net.zalvotix.androidresub.model.JsonPropertyNamingStrategy.OverrideNamingStrategy} marker interface subclass
	 *
	 * @param namingStrategyIfc
	 * 		interface name in the model that will be responsible to distinguish for different Json conversion behavior
	 * @param namingConverter
	 * 		converter
	 */
	public synchronized static void registerNamingConverter(
			@NonNull Class<? extends OverrideNamingStrategy> namingStrategyIfc,
			@NonNull NamingConverter namingConverter) {

		if (null == namingStrategyIfc || null == namingConverter) {
			throw new IllegalArgumentException("Both arguments must not be null.");
		}

		// Rejects classes and interfaces outside the OverrideNamingStrategy hierarchy, since
		// lookups only ever walk marker interfaces.
		if (!namingStrategyIfc.isInterface() ||
				!OverrideNamingStrategy.class.isAssignableFrom(namingStrategyIfc)) {
			throw new IllegalArgumentException("Argument namingStrategyIfc must be an interface " +
					"that extends " + OverrideNamingStrategy.class.getName());
		}

		synchronized (NAMING_CONVERTERS) {
			NAMING_CONVERTERS.put(namingStrategyIfc, namingConverter);
		}
	}

	@Override
	public String nameForField(MapperConfig<?> config, AnnotatedField field, String defaultName) {

		// Drops a member-style prefix, e.g. field "mUserId" becomes "UserId" before conversion.
		// Names like "m" or "mail" are untouched because the second character must be uppercase.
		if (defaultName.length() > 1 && defaultName.charAt(0) == 'm' &&
				Character.isUpperCase(defaultName.charAt(1))) {
			defaultName = defaultName.substring(1);
		}

		return convert(field, defaultName);
	}

	@Override
	public String nameForGetterMethod(MapperConfig<?> config,
									  AnnotatedMethod method, String defaultName) {
		return convert(method, defaultName);
	}

	@Override
	public String nameForSetterMethod(MapperConfig<?> config,
									  AnnotatedMethod method, String defaultName) {
		return convert(method, defaultName);
	}

	/**
	 * The converter depends on the class that declares the member, not the concrete class being
	 * serialised.
	 */
	private String convert(AnnotatedMember member, String defaultName) {

		final NamingConverter namingConverter = getNamingConverter(member.getDeclaringClass());

		return namingConverter != null ? namingConverter.convert(defaultName) : defaultName;
	}

	@Nullable
	private static NamingConverter getNamingConverter(Class<?> javaBeanClass) {

		synchronized (NAMING_CONVERTERS) {
			// Returns quickly when nothing is registered or the class carries no marker; a null
			// result makes convert keep the default name.
			if (NAMING_CONVERTERS.isEmpty()) {
				return null;
			}

			if (!OverrideNamingStrategy.class.isAssignableFrom(javaBeanClass)) {
				return null;
			}

			return getNamingConverterFromInterfacesOfClass(javaBeanClass);
		}
	}

	/**
	 * Search for provided {@link net.zalvotix.androidresub.model.JsonPropertyNamingStrategy.NamingConverter} on all
	 * interfaces implemented by class or its superclasses.
	 *
	 * @param classOrIfcToCheck
	 * 		an {@link Class} that is going to be examined for interface implementation
	 *
	 * @return {@link NamingConverter} or null
	 */
	@Nullable
	private static NamingConverter getNamingConverterFromInterfacesOfClass(@Nullable Class<?> classOrIfcToCheck) {

		// Recursion ends past the top of the class hierarchy, where getSuperclass returns null.
		if (null == classOrIfcToCheck) {
			return null;
		}

		// get all interfaces that are implemented by the class
		Class<?>[] ifaces = classOrIfcToCheck.getInterfaces();

		NamingConverter namingConverter;

		// Direct interfaces are checked in declaration order, each with its superinterfaces,
		// before moving to the superclass. The first registered match wins, so a subclass marker
		// takes precedence over one on a parent class.
		for (Class<?> ifc : ifaces) {
			// get the naming converter for the given interface
			namingConverter = getNamingConverterOfIfc(ifc);
			if (namingConverter != null) {
				return namingConverter;
			}
		}

		// get naming converter for superclass
		return getNamingConverterFromInterfacesOfClass(classOrIfcToCheck.getSuperclass());
	}

	private static NamingConverter getNamingConverterOfIfc(Class<?> interfaceToCheck) {

		// Non-marker interfaces are skipped without descending into them. This runs under the map
		// lock held by getNamingConverter.
		if (!OverrideNamingStrategy.class.isAssignableFrom(interfaceToCheck)) {
			return null;
		}

		NamingConverter namingConverter;

		namingConverter = NAMING_CONVERTERS.get(interfaceToCheck);

		// An unregistered marker interface inherits the converter of a registered interface it
		// extends.
		if (namingConverter == null) {
			// check interfaces that are implemented by given interface
			namingConverter = getNamingConverterFromInterfacesOfClass(interfaceToCheck);
		}

		return namingConverter;
	}
}
