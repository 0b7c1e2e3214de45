/*
 * Dagger factory that supplies the optional helper from an InternalFactory module. It asks the
 * module again on each get.
 */
package ru.pelraro.notify.core.api;

import androidx.annotation.Nullable;

import dagger.internal.Factory;
import ru.pelraro.notify.core.utils.OptionalHelper;

public final class OptionalHelperFactory implements Factory<OptionalHelper> {
	private final InternalFactory module;

	public OptionalHelperFactory(InternalFactory module) {
		this.module = module;
	}

	public static OptionalHelperFactory create(InternalFactory module) {
		return new OptionalHelperFactory(module);
	}

	@Nullable
	public static OptionalHelper provideNullableHelper(InternalFactory module) {
		// Unlike the other module factories, there is no null check here: the binding is nullable,
		// so a null helper passes through to the caller.
		return module.getOptionalHelper();
	}

	@Override
	@Nullable
	public final OptionalHelper get() {
		return provideNullableHelper(this.module);
	}
}
