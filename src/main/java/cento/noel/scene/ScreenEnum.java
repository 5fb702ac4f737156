/*
 * Maps each screen of the game to a constant whose getScreenInstance builds a new GameScreen, so a
 * caller gets a fresh screen object on every call. The constants cover the home screen, level
 * selection and 34 scenes.
 */
package cento.noel.scene;

/**
 * A {@code ScreenEnum} abstracts a screen.
 * <p>
 * Each {@code ScreenEnum} instance must implement
 * {@link #getScreenInstance()} which is responsible for creating a new instance
 * of the screen that this {@code ScreenEnum} instance describes.
 * </p>
 */
public enum ScreenEnum {
	
	/**
	 * Declaration order fixes ordinal() and values(): HOME is 0, SELEZIONE_LIVELLO is 1 and SCENEn
	 * is n + 1, so inserting or reordering constants shifts every later ordinal.
	 */
	HOME {
		@Override
		protected GameScreen getScreenInstance() {
			return new SceneHome();
		}
	},
	SELEZIONE_LIVELLO {
		@Override
		protected GameScreen getScreenInstance() {
			return new SceneSelezioneLivello();
		}
	},
	/**
	 * SCENE1 to SCENE34 are listed in order; nothing in the enum checks that the number in a
	 * constant's name matches the class it builds.
	 */
	SCENE1 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene1();
		}
	},
	SCENE2 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene2();
		}
	},
	SCENE3 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene3();
		}
	},
	SCENE4 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene4();
		}
	},
	SCENE5 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene5();
		}
	},
	SCENE6 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene6();
		}
	},
	SCENE7 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene7();
		}
	},
	SCENE8 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene8();
		}
	},
	SCENE9 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene9();
		}
	},
	SCENE10 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene10();
		}
	},
	SCENE11 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene11();
		}
	},
	SCENE12 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene12();
		}
	},
	SCENE13 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene13();
		}
	},
	SCENE14 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene14();
		}
	},
	SCENE15 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene15();
		}
	},
	SCENE16 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene16();
		}
	},
	SCENE17 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene17();
		}
	},
	SCENE18 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene18();
		}
	},
	SCENE19 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene19();
		}
	},
	SCENE20 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene20();
		}
	},
	SCENE21 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene21();
		}
	},
	SCENE22 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene22();
		}
	},
	SCENE23 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene23();
		}
	},
	SCENE24 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene24();
		}
	},
	SCENE25 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene25();
		}
	},
	/**
	 * SCENE26 to SCENE30 build classes whose names carry an a suffix, so for these five the
	 * constant name and the class name differ.
	 */
	SCENE26 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene26a();
		}
	},
	SCENE27 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene27a();
		}
	},
	SCENE28 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene28a();
		}
	},
	SCENE29 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene29a();
		}
	},
	SCENE30 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene30a();
		}
	},
	SCENE31 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene31();
		}
	},
	SCENE32 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene32();
		}
	},
	SCENE33 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene33();
		}
	},
	SCENE34 {
		@Override
		protected GameScreen getScreenInstance() {
			return new Scene34();
		}
	},
	/**
	 * This lone semicolon ends the constant list and is required because members follow it.
	 */
	;

	/**
	 * Abstract, so each constant must supply a body; protected keeps it callable from classes in
	 * this package and from the constant bodies.
	 */
	protected abstract GameScreen getScreenInstance();

}
