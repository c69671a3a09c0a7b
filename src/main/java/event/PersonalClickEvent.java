package event;

/** The AR scene's personal button was tapped: the personal page is toggled. */
public class PersonalClickEvent {
}
