/*
 * Supplies the fallback traversal for trees made of this package's node classes. Because it is a
 * RuleVisitor, the accept methods of nodes such as CallContext call back the matching visit method
 * here. That method hands the node to ANTLR's visitChildren, which calls accept on each child in
 * turn, so control recurses depth-first until tokens are reached. The class declares no fields, so
 * the only state during a walk is the call stack, and subclasses change behaviour by overriding
 * just the methods they need.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

// Default visitor: every rule simply visits its children.
public class ParseTreeVisitorImpl extends AbstractParseTreeVisitor implements RuleVisitor {
  @Override
  public Object visitProgram(ProgramContext ctx) {
    // visitChildren starts from defaultResult(), which is null unless overridden. For each child
    // in order it calls child.accept(this) and merges the result through aggregateResult, which by
    // default keeps only the newest value. With children returning 1, 2 and null in that order,
    // the result is null, not 1 or 2.
    return this.visitChildren(ctx);
  }

  /**
   * Token children go to visitTerminal, and error nodes from parser recovery go to visitErrorNode.
   * Both return defaultResult(), so by default a node whose last child is a token yields null
   * here.
   */
  @Override
  public Object visitImportDecl(ImportDeclContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * This method receives ParameterContext nodes; ParamsContext nodes arrive at visitParams below
   * and reach their parameters only by descending from there.
   */
  @Override
  public Object visitParameter(ParameterContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitParameterList(ParameterListContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * Takes the ValueContext type that ReturnContext.getValue returns.
   */
  @Override
  public Object visitValue(ValueContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitFunctionDecl(FunctionDeclContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * The class is concrete, so any abstract method added to RuleVisitor must be given a body here
   * before this file compiles again.
   */
  @Override
  public Object visitClassDecl(ClassDeclContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitClassBody(ClassBodyContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * An override that returns without calling visitChildren or super cuts off the whole subtree
   * below that node, including nested nodes whose methods were not overridden.
   */
  @Override
  public Object visitMemberDecl(MemberDeclContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitFieldDecl(FieldDeclContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * visitChildren consults shouldVisitNextChild before each child. Overriding it to return false
   * ends the loop early and returns the value aggregated up to that point.
   */
  @Override
  public Object visitMethodDecl(MethodDeclContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitConstructorDecl(ConstructorDeclContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitEnumDecl(EnumDeclContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitEnumConstant(EnumConstantContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitInterfaceDecl(InterfaceDeclContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitTypeParameters(TypeParametersContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitTypeParameter(TypeParameterContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitTypeArguments(TypeArgumentsContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * Recursion depth follows tree depth, so extremely deep nesting in the input can end the walk
   * with a StackOverflowError.
   */
  @Override
  public Object visitTypeRef(TypeRefContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitQualifiedName(QualifiedNameContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitVariableDecl(VariableDeclContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * ParamsContext.accept lands here. The descent covers its keyword, name, parenthesis and arrow
   * tokens as well as each ParameterContext child, in tree order.
   */
  @Override
  public Object visitParams(ParamsContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitVariableDeclarator(VariableDeclaratorContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitInitializer(InitializerContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * Passing null as ctx throws NullPointerException, because visitChildren reads the child count
   * before anything else.
   */
  @Override
  public Object visitIfStmt(IfStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitElseClause(ElseClauseContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * Loops and branches get no special handling: each child, condition and body alike, is visited
   * once in tree order, and no condition is evaluated.
   */
  @Override
  public Object visitWhileStmt(WhileStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitDoWhileStmt(DoWhileStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitAssignStmt(AssignStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitForStmt(ForStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitForInit(ForInitContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitReturnStmt(ReturnStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitForUpdate(ForUpdateContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitForEachStmt(ForEachStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitBreakStmt(BreakStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitContinueStmt(ContinueStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitThrowStmt(ThrowStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * ReturnContext.accept lands here. If the semicolon token is its last child, the default
   * aggregation makes the result null even when the ValueContext subtree returned a value, because
   * the token's null result replaces it.
   */
  @Override
  public Object visitReturn(ReturnContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitTryStmt(TryStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitCatchClause(CatchClauseContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitFinallyClause(FinallyClauseContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitSwitchStmt(SwitchStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitSwitchCase(SwitchCaseContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitDefaultCase(DefaultCaseContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitExpressionStmt(ExpressionStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitEmptyStmt(EmptyStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitLabeledStmt(LabeledStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitYieldStmt(YieldStmtContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * Overriding defaultResult changes the starting value for every node and the value that tokens
   * produce. For example, returning 0 makes nodes without children yield 0, since the loop never
   * runs.
   */
  @Override
  public Object visitArrayType(ArrayTypeContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitLambda(LambdaContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitLambdaParams(LambdaParamsContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitTypeDecl(TypeDeclContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitLambdaBody(LambdaBodyContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitLiteral(LiteralContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitIntegerLiteral(IntegerLiteralContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * Takes the StatementContext type that CallContext.statement() returns; visitBlock below takes
   * the type that block() returns.
   */
  @Override
  public Object visitStatement(StatementContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitFloatLiteral(FloatLiteralContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitStringLiteral(StringLiteralContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitBlock(BlockContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitBooleanLiteral(BooleanLiteralContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitNullLiteral(NullLiteralContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitCharLiteral(CharLiteralContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitMapLiteral(MapLiteralContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitMapEntry(MapEntryContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitArrayLiteral(ArrayLiteralContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitTupleLiteral(TupleLiteralContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * CallContext.accept routes here. The descent visits whichever of its ArgumentsContext,
   * BlockContext and StatementContext children are present, along with its tokens.
   */
  @Override
  public Object visitCall(CallContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitIndexExpr(IndexExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitMemberAccess(MemberAccessContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitSliceExpr(SliceExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitArguments(ArgumentsContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitArgument(ArgumentContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitNamedArgument(NamedArgumentContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitName(NameContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * ConditionContext.accept routes here. Descending reaches its ModifiersContext body, whose
   * accept calls visitModifiers, so the body is handled without an extra call.
   */
  @Override
  public Object visitCondition(ConditionContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitAddExpr(AddExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitMulExpr(MulExprContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * ListContext.accept routes here. The descent includes separator tokens as well as items, so
   * items a and b with one separator between them make three child visits.
   */
  @Override
  public Object visitList(ListContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitCompareExpr(CompareExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitEqualityExpr(EqualityExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitAndExpr(AndExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitOrExpr(OrExprContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * TupleContext.accept routes here. The result is that of the last child, which is null when the
   * token returned by getCloseKeyword comes after the elements.
   */
  @Override
  public Object visitTuple(TupleContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitTernaryExpr(TernaryExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitNegateExpr(NegateExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitPowerExpr(PowerExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitShiftExpr(ShiftExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitBitAndExpr(BitAndExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitBitOrExpr(BitOrExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitBitXorExpr(BitXorExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitInstanceOfExpr(InstanceOfExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitCastExpr(CastExprContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * NotContext.accept routes here. By default it only passes on the result of whichever of the
   * keyword and operand comes last, so no negation is applied unless an override does it.
   */
  @Override
  public Object visitNot(NotContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * No visitExpression or visitPrimary method is declared here; CallContext and the expression
   * subclasses in this package each dispatch to their own labeled method instead.
   */
  @Override
  public Object visitParenExpr(ParenExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitIdentifierExpr(IdentifierExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitLiteralExpr(LiteralExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitNewExpr(NewExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitThisExpr(ThisExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitSuperExpr(SuperExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitPreIncrementExpr(PreIncrementExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitPostIncrementExpr(PostIncrementExprContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * Each method here returns visitChildren, so overriding aggregateResult, for example to add each
   * child's result to a list, changes what all of them return without editing any of them.
   */
  @Override
  public Object visitAssignExpr(AssignExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitCompoundAssignExpr(CompoundAssignExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitRangeExpr(RangeExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitInExpr(InExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitIsExpr(IsExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitElvisExpr(ElvisExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitSafeCallExpr(SafeCallExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitSpreadExpr(SpreadExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitAwaitExpr(AwaitExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitTypeofExpr(TypeofExprContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * Separate from visitLambda above; each receives only its own context type, so handling both
   * takes two overrides.
   */
  @Override
  public Object visitLambdaExpr(LambdaExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitMethodRefExpr(MethodRefExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitConcatExpr(ConcatExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitMatchExpr(MatchExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitMatchArm(MatchArmContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitPattern(PatternContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitChainedExpr(ChainedExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitGuard(GuardContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitDestructure(DestructureContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitImportAlias(ImportAliasContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitExportDecl(ExportDeclContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitModuleDecl(ModuleDeclContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * Distinct from visitCall above. CallContext.accept targets visitCall, so changing this method
   * has no effect on CallContext nodes.
   */
  @Override
  public Object visitCallExpr(CallExprContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitAnnotationArgs(AnnotationArgsContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitAnnotationArg(AnnotationArgContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitModifier(ModifierContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitVisibility(VisibilityContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitReturnType(ReturnTypeContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * ModifiersContext.accept routes here. Each modifier token yields null through visitTerminal,
   * while AnnotationContext children are descended into.
   */
  @Override
  public Object visitModifiers(ModifiersContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitAnnotation(AnnotationContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitGenericType(GenericTypeContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitPrimitiveType(PrimitiveTypeContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitFunctionType(FunctionTypeContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitNullableType(NullableTypeContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitUnionType(UnionTypeContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitTypeAlias(TypeAliasContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitConstDecl(ConstDeclContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitStaticBlock(StaticBlockContext ctx) {
    return this.visitChildren(ctx);
  }

  @Override
  public Object visitDocComment(DocCommentContext ctx) {
    return this.visitChildren(ctx);
  }

  /**
   * Results are plain Object values; callers of visit() cast them to the type their subclass
   * produces.
   */
  @Override
  public Object visitEndOfFile(EndOfFileContext ctx) {
    return this.visitChildren(ctx);
  }
}
