/*
 * Hands out a new DecoratorImpl on each call, from one shared factory.
 */
package de.jallezo.xml.decorator;

import de.jallezo.xml.decorator.impl.DecoratorImpl;

public class DecoratorFactory {
	private static final DecoratorFactory instance = new DecoratorFactory();

	public static DecoratorFactory getInstance() {
		return instance;
	}

	public Decorator getDecorator() {
		return new DecoratorImpl();
	}
}
